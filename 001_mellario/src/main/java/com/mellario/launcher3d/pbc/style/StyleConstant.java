/*
 * Names shared by the style code: the assets and download folder "style", each style's "config"
 * file, and "Style.apk", the file name an applied style package is unpacked to.
 */
package com.mellario.launcher3d.pbc.style;

public class StyleConstant {
    public static final String FOLDER_NAME = "style";
    public static final String CONFIG_NAME = "config";
    public static final String STYLE_NAME = "Style.apk";
}
