package com.mellario.theme3d.util;

import com.mellario.launcher3d.pbc.util.ULog;

/**
 * The theme manager's log: d(tag, msg) and k(enabled, tag, msg) come from the launcher's ULog;
 * log(msg) writes under ULog's default tag.
 */
public class LogUtil extends ULog {

    public static void log(String msg) {
        d(msg);
    }
}
