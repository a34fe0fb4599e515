/*
 * Gives access to the launcher's SharedPreferences files and stores string sets as one delimited
 * string. One file is named after the current style from Settings, and the other has a fixed name.
 * deletePreferences finds a style's file through a Context method reached by reflection.
 * getStringSet and putStringSet form a pair: each value is written followed by "|", and values are
 * read back by splitting on it.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class PreferenceUtil {

    private static final String SEPARATOR = "|";

    public static SharedPreferences getSharedPreference() {
        Context c = LauncherApplication.getInstance();
        // The file name follows the current style, so each style keeps its own preferences.
        String styleName = Settings.getStyleName();
        return c.getSharedPreferences(styleName,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferenceEx() {
        final String PREF_NAME = "mellario.launcher3d";
        return LauncherApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    public static boolean deletePreferences(String styleName) {
        Context c = LauncherApplication.getInstance();
        // If this reflective lookup fails, m is null, reflectMethod returns null, and the method
        // reports false.
        Method m = ReflectUtil.getMethod(Context.class, "getSharedPrefsFile", String.class);
        Object o = ReflectUtil.reflectMethod(m, c, styleName);
        if (o != null && o instanceof File) {
            File f = (File) o;
            return f.delete();
        }
        return false;
    }
    
    public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defValues) {
        // A missing key or empty string returns defValues unchanged, and that may be null.
        String str = prefs.getString(key, "");
        if (!str.isEmpty()) {
            // Pattern.quote is needed because a bare "|" is regex alternation and would split
            // between every character.
            String[] values = str.split(Pattern.quote(SEPARATOR));
            if (defValues == null) {
                // Otherwise the values are added into the caller's own set, so a passed defValues
                // is modified.
                defValues = new HashSet<String>();
            }
            for (String value : values) {
                // "a||b|" yields {"a","b"}, because empty pieces between separators are dropped.
                if (!value.isEmpty()) {
                    defValues.add(value);
                }
            }
        }
        return defValues;
    }

    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed, String key, Set<String> values) {
        // A null set leaves the key untouched, while an empty set writes "".
        if (values == null) {
            return ed;
        }
        String str = "";
        for (Object obj : values.toArray()) {
            // {"a","b"} becomes "a|b|" in the set's iteration order. A value must not contain "|",
            // or getStringSet would split it apart.
            str += obj.toString();
            str += SEPARATOR;
        }
        return ed.putString(key, str);
    }
}
