/*
 * Holds the folder edit-screen nine-patch in a static field. The static block builds it when the
 * class is first initialized, so calling the empty init forces that loading early.
 */
package com.mellario.launcher3d.pbc.desktop.folder;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;

public class MFCache {

    /**
     * 文件夹编辑9Patch
     */
    private static NinePatch FOLDER_EDITING_SCREEN_BACKGROUND;

    static {
        initEditScreenBg();
    }

    public static void init() {
        // DO NOTHING
    }

    private static void initEditScreenBg() {
        // 文件夹页面背景
        FOLDER_EDITING_SCREEN_BACKGROUND = TextureRegionUtil
                .createNinePatchFromRes(R.drawable.editing_screen_bg);
    }

    public static NinePatch loadEditScreenBg() {
        // If the field is null, it is rebuilt before being returned.
        if (FOLDER_EDITING_SCREEN_BACKGROUND == null) {
            initEditScreenBg();
        }
        return FOLDER_EDITING_SCREEN_BACKGROUND;
    }

}
