/*
 * Draws the folder title as a text texture sized to the view's current bounds, using the
 * configured font size and colour. setTitleText disposes the previous texture and rebuilds it each
 * time, so the bounds should be set before calling it.
 */
package com.mellario.launcher3d.pbc.desktop.folder;

import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.View3D;
import com.mellario.view.config.View3DConfiguration;

/**
 * View3d for fill the title bar.
 */
public class MFolderTitle3D extends View3D {

	private View3DConfiguration mView3Dconfig = new View3DConfiguration();

	public MFolderTitle3D(String instanceName) {
		super(instanceName);
		mView3Dconfig.textSize = Config.FolderConfig.sFolderTitlefontsize;
		mView3Dconfig.textColor = Config.FolderConfig.sFolderTitleColor;
	}

	public void setTitleText(String title) {
		mView3Dconfig.textContent = title;
		if (mTextureRegion != null) {
			if (mTextureRegion.getTexture() != null) {
				mTextureRegion.getTexture().dispose();
			}
			mTextureRegion = null;
		}
		mTextureRegion = TextureRegionUtil.createTextureRegionWithText(
				(int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888,
				mView3Dconfig);
	}
}
