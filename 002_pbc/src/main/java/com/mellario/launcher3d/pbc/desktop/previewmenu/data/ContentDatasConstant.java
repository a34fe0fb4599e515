/*
 * Derives the preview menu's item and content-area sizes from the screen width, with a quarter of
 * the width as the base unit. The static initializer fixes item width, height, paddings, indicator
 * height and gap once; the per-menu getters recompute grid cell sizes on each call from the same
 * unit.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu.data;

import com.mellario.launcher3d.pbc.util.DisplayUtil;

public class ContentDatasConstant {
    // content area size
    private static int sItemWidth;
    private static int sItemHeight;
    private static int sItemPaddingLeft;
    private static int sItemPaddingRight;
    private static int sIndicatorHeight;
    private static int sGap;

    static {
         sItemWidth = 100;
         sItemHeight = 100;
         sItemPaddingLeft = 100;
         sItemPaddingRight = 100;
         sIndicatorHeight = 100;
         sGap = 100;

        // The values of 100 above are overwritten here. For a 1080 px screen: item 270 wide and
        // 480 tall (16:9), paddings 67, indicator 90, gap 22, all truncated by integer division.
        sItemWidth = DisplayUtil.getScreenWidth()/4;
        sItemHeight = sItemWidth * 16 / 9;
        sItemPaddingLeft = DisplayUtil.getScreenWidth()/4 / 4;
        sItemPaddingRight = DisplayUtil.getScreenWidth()/4 / 4;
        sIndicatorHeight = DisplayUtil.getScreenWidth()/4 / 3;
        sGap = DisplayUtil.getScreenWidth()/4 / 12;

    }

    public static int getGap() {
        return sGap;
    }

    // add menu O M M MO
    public static int getAddMenuItemWidth() {
        int width = sItemWidth * 3 + DisplayUtil.getScreenWidth()/4 / 2;
        // Takes the content width, subtracts a third of the base unit and splits the rest into two
        // columns: for 1080 px, (945 - 90) / 2 = 427.
        return (width - DisplayUtil.getScreenWidth()/4 / 3) / 2;
    }

    public static int getAddMenuItemHeight() {
        // Two rows fit in the item height less a sixth of the unit: for 1080 px, (480 - 45) / 2 =
        // 217. The wallpaper and effect heights use the same formula.
        return (sItemHeight- DisplayUtil.getScreenWidth()/4/6)/2;
    }

    // wallpaper OO OO
    public static int getWallpaperItemWidth() {
        int width = sItemWidth * 3 + DisplayUtil.getScreenWidth()/4 / 2;
        return (width - DisplayUtil.getScreenWidth()/4 / 3) / 4;
    }

    public static int getWallpaperItemHeight() {
        return (sItemHeight- DisplayUtil.getScreenWidth()/4/6)/2;
    }
    
    //effect OOO
    public static int getEffectItemWidth() {
        int width = sItemWidth * 3 + DisplayUtil.getScreenWidth()/4 / 2;
        return (width - DisplayUtil.getScreenWidth()/4 / 3) / 3;
    }

    public static int getEffectItemHeight() {
        return (sItemHeight- DisplayUtil.getScreenWidth()/4/6)/2;
    }

    public static int getContentWidth() {
        return sItemWidth * 3 + DisplayUtil.getScreenWidth()/4 / 2;
    }

    public static int getContentHeight() {
        return sItemHeight + sIndicatorHeight * 2;
    }

    public static int getItemWidth() {
        return sItemWidth;
    }

    public static int getItemHeight() {
        return sItemHeight;
    }

    public static int getIndicatorHeight() {
        return sIndicatorHeight;
    }

    public static int getItemPaddingLeft() {
        return sItemPaddingLeft;
    }

    public static int getItemPaddingRight() {
        return sItemPaddingRight;
    }

}
