/*
 * A singleton, created lazily, that maps each ThemeInfo to a mutable Count. Keys match through
 * ThemeInfo's equals and hashCode. put replaces any Count already stored for an equal theme, and
 * get returns null for a theme that was never put.
 */
package com.mellario.theme3d.util;

import com.mellario.theme3d.bean.ThemeInfo;

import java.util.HashMap;

public class CountManager {
    private static CountManager mCountManager = null;

    private HashMap<ThemeInfo, Count> mHashMap;

    private CountManager() {
        mHashMap = new HashMap<ThemeInfo, Count>();
    }

    public static CountManager getInstance() {
        if (mCountManager == null) {
            mCountManager = new CountManager();
        }
        return mCountManager;
    }

    public void put(ThemeInfo theme, Count count) {
        mHashMap.put(theme, count);
    }

    public Count get(ThemeInfo theme) {
        return mHashMap.get(theme);
    }

    public int size() {
        return mHashMap.size();
    }

}
