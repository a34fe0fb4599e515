/*
 * Page indicator holding one texture, loaded from the current theme's pageindicator bitmap into
 * slot 0, which getType returns for any page index and count. The height follows the texture: a
 * 24-pixel region at scale 1.0 gives height 24. On a theme change the texture in slot 0 is swapped
 * and the old texture disposed.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.widget.page.BaseIndicatorView;

/**
 * 预览菜单内容区的页面指示器，随主题切换纹理
 * */
public class ContentIndicator3D extends BaseIndicatorView implements
		ThemeInterface {

	public ContentIndicator3D(String name, float scale) {
		super(name);
		initilize(scale);
	}
	
	private void initilize(float scale) {
		setIndicatorGap(0);
		TextureRegion textureRegion = null;

		textureRegion = TextureRegionUtil
				.createTextureRegionFromBitmap(ThemeHelper.getBitmap(
						Settings.getThemeName(), "pageindicator"));
		
		float h = textureRegion.getRegionHeight() * scale;
		setSize(getWidth(), h);
		addIndicator(0, textureRegion);
	}

	@Override
	protected int getType(int currentPageIndex, int pageCount) {
		return 0;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// ThemeInterface的实现

	/**
	 * 
	 * 替换为新主题的指示器纹理，并释放旧纹理
	 * 
	 * */
	public void onThemeChanged(String name, IconCache mIconCache) {
		// The new region is built before the old one is removed, and the old texture is disposed
		// only when both it and its region exist.
		TextureRegion tmpReg = null;
		TextureRegion showReg = null;
		showReg = TextureRegionUtil.createTextureRegionFromBitmap(ThemeHelper
				.getBitmap(name, "pageindicator"));
		tmpReg = removeIndicator(0);
		if (tmpReg != null && tmpReg.getTexture() != null) {
			tmpReg.getTexture().dispose();
		}
		addIndicator(0, showReg);
		invalidate();
	}

}
