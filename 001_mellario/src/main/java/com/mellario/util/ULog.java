/*
 * Thin logging front end for libGDX. Each level method checks its compile-time flag, puts PREFIX
 * in front of the message and hands it to Gdx.app.log. Every flag is true, and every level uses
 * the same log call, so the level does not change how a message is written. Gdx.app must already
 * be set by a running libGDX application before any call.
 */
package com.mellario.util;

import com.badlogic.gdx.Gdx;

/**
 * Convenience class that configures the logging function used. Is on gdx
 * project to enable using the global gdx.app log parameters.
 * 
 */
public class ULog {

    static final boolean LOGV = true;
    static final boolean LOGD = true;
    static final boolean LOGI = true;
    static final boolean LOGW = true;
    static final boolean LOGE = true;
    static final boolean LOGK = true;
    /**
     * Put in front of every message so this module's lines can be told apart under any tag.
     */
    static final String PREFIX = "com.mellario.3dlauncher.sdk -> ";

    public static void d(final String tag, final String msg) {
        if (LOGD)
            Gdx.app.log(tag, PREFIX + msg);
    }

    public static void e(final String tag, final String msg) {
        if (LOGE)
            Gdx.app.log(tag, PREFIX + msg);
    }

    public static void i(final String tag, final String msg) {
        if (LOGI)
            Gdx.app.log(tag, PREFIX + msg);
    }

    public static void w(final String tag, final String msg) {
        if (LOGW)
            Gdx.app.log(tag, PREFIX + msg);
    }

    public static void v(final String tag, final String msg) {
        if (LOGV)
            Gdx.app.log(tag, PREFIX + msg);
    }

    public static void k(final String tag, final String msg) {
        if (LOGK)
            Gdx.app.log(tag, PREFIX + msg);
    }

}
