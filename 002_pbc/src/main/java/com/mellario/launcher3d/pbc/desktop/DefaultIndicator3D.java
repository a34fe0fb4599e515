/*
 * A page indicator that draws a single themed image for every page. It loads the current theme's
 * "pageindicator" bitmap as a texture at construction and swaps that texture when the theme
 * changes.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.widget.page.BaseIndicatorView;

public class DefaultIndicator3D extends com.mellario.widget.page.BaseIndicatorView implements ThemeInterface {

    public DefaultIndicator3D(String name) {
        super(name);

        initilize();
    }

    private void initilize() {
        // The height is twice the all-apps indicator height from Config, and the width keeps its
        // current value.
        setSize(getWidth(), Config.AllappConfig.sIndicatorHeight*2);
        setIndicatorGap(0);

        TextureRegion tr = TextureRegionUtil.createTextureRegionFromBitmap(
                ThemeHelper.getBitmap(Settings.getThemeName(), "pageindicator"));
        addIndicator(0, tr);
    }

    @Override
    protected int getType(int pageIndex, int pageCount) {
        // Every page uses type 0, the only indicator registered.
        return 0;
    }

    @Override
    public void onThemeChanged(String themePkgName, IconCache iconCache) {
        TextureRegion tr = TextureRegionUtil.createTextureRegionFromBitmap(
                ThemeHelper.getBitmap(themePkgName, "pageindicator"));
        // The old texture is disposed before the new region is registered, which frees its memory.
        // A null region or null texture is skipped.
        TextureRegion old = removeIndicator(0);
        if (old != null && old.getTexture() != null) {
            old.getTexture().dispose();
        }
        addIndicator(0, tr);

        invalidate();
    }

}
