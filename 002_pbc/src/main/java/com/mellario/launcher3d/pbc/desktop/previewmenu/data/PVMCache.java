/*
 * Builds and keeps the textures the preview menu draws: a bar divider region and nine-patches for
 * item backgrounds, selectors and the workspace background. All are created once in the static
 * initializer on first access to the class, and the getters hand out the same shared objects every
 * time. The two selectors are rendered at fixed sizes taken from ContentDatasConstant, so they
 * match the theme and effect cells.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;

public class PVMCache {

    private static final TextureRegion sPreviewMenuBarDivider;
    private static final NinePatch sPreviewMenuItemBg;
    private static final NinePatch sPreviewMenuThemeSelector;
    private static final NinePatch sPreviewMenuEffectSelector;
    private static final NinePatch sPreviewMenuWorkspaceBackground;
    static{
        sPreviewMenuBarDivider = TextureRegionUtil
                .createTextureRegionFromRes(R.drawable.appbar_divider);
        sPreviewMenuItemBg = TextureRegionUtil
                .createNinePatchFromRes(R.drawable.menu_item_bg);
        // The theme selector is baked at full item size, 270 by 480 on a 1080 px screen, while the
        // effect selector uses the smaller effect cell, 285 by 217.
        sPreviewMenuThemeSelector = createNinePatchSelectorBg(ContentDatasConstant.getItemWidth(), ContentDatasConstant.getItemHeight(), R.drawable.menu_item_selector);
        sPreviewMenuEffectSelector = createNinePatchSelectorBg(ContentDatasConstant.getEffectItemWidth(), ContentDatasConstant.getEffectItemHeight(), R.drawable.menu_item_selector);        
        sPreviewMenuWorkspaceBackground = TextureRegionUtil
                .createNinePatchFromRes(R.drawable.previewmenuworkspacebackground);
    }
    
    public static NinePatch getPreviewMenuWorkspaceBackground() {
        return sPreviewMenuWorkspaceBackground;
    }

    public static TextureRegion loadBarDividerTr() {
        return sPreviewMenuBarDivider;
    }

    public static NinePatch loadPreviewItemBgTr() {
        return sPreviewMenuItemBg;
    }

    public static NinePatch loadPreviewThemeSelector() {
        return sPreviewMenuThemeSelector;
    }
    
    public static NinePatch loadPreviewEffectSelector() {
        return sPreviewMenuEffectSelector;
    }

    /**
     * Renders the nine-patch drawable at exactly width by height onto a transparent bitmap, which
     * fixes its stretching at that size. The NinePatch has zero splits, so in libGDX the whole
     * texture is a single centre patch that scales evenly when drawn at other sizes.
     */
    public static NinePatch createNinePatchSelectorBg(int width, int height, int bgId) {

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);

        NinePatchDrawable d = (NinePatchDrawable) LauncherApplication
                .getInstance().getStyleResources().getDrawable(bgId);
        d.setBounds(0, 0, width, height);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        d.draw(canvas);

        Texture t = new BitmapTexture(bitmap, true);
        NinePatch p = new NinePatch(t, 0, 0, 0, 0);
        return p;
    }
}
