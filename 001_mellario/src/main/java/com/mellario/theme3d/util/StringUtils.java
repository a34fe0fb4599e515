package com.mellario.theme3d.util;

/**
 * Parses the text of theme config elements. null, blank and the text "null" (written by
 * ThemeInfo.createXml for null fields) give the default.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    private static boolean isNull(String str) {
        return isEmpty(str) || "null".equals(str.trim());
    }

    public static long toLong(String str) {
        try {
            return isNull(str) ? 0 : Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String str, int defValue) {
        try {
            return isNull(str) ? defValue : Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static boolean toBool(String str) {
        return !isNull(str) && Boolean.parseBoolean(str.trim());
    }
}
