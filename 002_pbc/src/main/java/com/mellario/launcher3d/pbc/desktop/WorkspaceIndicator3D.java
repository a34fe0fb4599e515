/*
 * A page indicator that uses a single texture, built from the theme's "pageindicator" bitmap and
 * stored at indicator slot 0. getType returns 0 for every page, so every page draws with that
 * texture. It records the current screen, starting at the home screen from Settings. On a theme
 * change it swaps in a texture built from the new theme and disposes the old one.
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

public class WorkspaceIndicator3D extends BaseIndicatorView implements ThemeInterface{

	public static final int TYPE_HOME = 100;
	private int mCurrentScreen = 0;
	
	public WorkspaceIndicator3D(String tag) {
		super(tag);
		initilize();
	}
	
	private void initilize() {
		// Keeps the current width and takes the height from the desktop config.
		setSize(getWidth(), Config.DesktopConfig.sIndicatorHeight);
		setIndicatorGap(0.0f); //设置指示器之间的间隔
		setAlphaFactor(0.3f); //设置fading时非正常的alpha比率
		TextureRegion textureRegion = TextureRegionUtil.createTextureRegionFromBitmap(
				ThemeHelper.getBitmap(Settings.getThemeName(), "pageindicator"));
		addIndicator(0, textureRegion);
		mCurrentScreen = Settings.getHomeScreen();
	}
	
	@Override
	protected int getType(int pageIndex, int pageCount) {
		return 0;
	}
	
	public void setCurrentScreen(int screen) {
		mCurrentScreen = screen;
	}
	
	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	@Override
	public void onThemeChanged(String themePkgName, IconCache iconCache) {
		TextureRegion textureRegion = TextureRegionUtil.createTextureRegionFromBitmap(
				ThemeHelper.getBitmap(themePkgName, "pageindicator"));
		
		// The old region is removed before the new one is added, and its texture is disposed
		// because it was created from a bitmap in this class.
		TextureRegion oldRegion = removeIndicator(0);
		if (oldRegion != null && oldRegion.getTexture() != null) {
			oldRegion.getTexture().dispose();
		}
		addIndicator(0, textureRegion);
		invalidate();
	}

	@Override
	public boolean loopSupport() {
		// Whether the pages loop follows the desktop config flag.
		return Config.DesktopConfig.sLoopSupport;
	}
}
