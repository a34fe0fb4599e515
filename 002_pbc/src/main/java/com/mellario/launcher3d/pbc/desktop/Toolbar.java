/*
 * Top bar shown during drags that holds the trash icon as its only child. It forwards every drop
 * target callback to that icon. Height comes from the theme's nine-patch background, and the trash
 * icon is stretched to that height. A text texture can be shown in place of the icon through
 * setShowMessage and setMessageString. Show and hide slide the bar in from or out past the screen
 * top with a half-second tween, and a theme change rebuilds the background and notifies the trash
 * icon.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.view.config.View3DConfiguration;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class Toolbar extends ViewGroup3D implements DropTarget3D, ThemeInterface {

	private TrashIcon mTrashIcon;
	private boolean mShowMessage;
	private View3DConfiguration mView3Dconfig;
	
	public Toolbar(String name) {
		super(name);
		initToolbar();
	}
	
	/**
	 * Only id 0 yields a callback, which packs the trash icon textures; any other id returns null.
	 */
	public static PackerUtil.PackCallback newPCB(int id) {
		PackerUtil.PackCallback pcb = null;
		switch (id) {
		case 0:
			pcb = new ToolbarPCB();
			break;
		}
		return pcb;
	}
	
	private static class ToolbarPCB implements PackerUtil.PackCallback {
		@Override
		public void pack() {
			TrashIcon.pack();
		}
	}

	private NinePatch mBg = null;
	
	private void initToolbar() {
		mTrashIcon = new TrashIcon("TrashIcon");
		addView(mTrashIcon);
		// The background must exist before setSize, because the bar's height is taken from its
		// texture.
		mBg = TextureRegionUtil.createNinePatchFromDrawable(ThemeHelper.getDrawable(Settings.getThemeName(), "delete_zone_bg"));
		
		setSize(getWidth(), mBg.getTexture().getHeight());

		mTrashIcon.setSize(mTrashIcon.getWidth(), getHeight());

		 // Text settings used by setMessageString to render the message texture.
		 mView3Dconfig = new View3DConfiguration();// 设置文字属性
		Resources resources = LauncherApplication.getInstance().getStyleResources();
		mView3Dconfig.textSize=resources.getDimensionPixelSize(R.dimen.tool_bar_title_font_size);
		mView3Dconfig.textColor=Color.WHITE;
	}
	
	public void setMessageString(String string){
		// The texture is rebuilt only when the text changes. The old texture is disposed first,
		// and the new one is sized to the current bar width and height.
		if(mView3Dconfig.textContent==null||!mView3Dconfig.textContent.equals(string)){
			mView3Dconfig.textContent = string;
			if (mTextureRegion != null){
				if (mTextureRegion.getTexture() != null){
					mTextureRegion.getTexture().dispose();
				}
				mTextureRegion = null;
			}
			mTextureRegion = TextureRegionUtil.createTextureRegionWithText((int)getWidth(), (int)getHeight(), Bitmap.Config.ARGB_8888, mView3Dconfig);
		}
	}
	
	public void setShowMessage(boolean showstring){
		mShowMessage = showstring;
		// Message mode and the trash icon are mutually exclusive: showing the message hides the
		// icon.
		if (showstring) {
			mTrashIcon.setVisible(false);
		} else {
			mTrashIcon.setVisible(true);
		}
	}
	
	@Override
	protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean blur) {
		// The nine-patch is drawn first so child views and the message appear above it.
		mBg.draw(batch, getX(), getY(), getWidth(), getHeight());
		super.dispatchDraw(batch, parentAlpha, blur);
	}
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean blur) {
		// The message texture is drawn only while message mode is on.
		if (mTextureRegion != null && mShowMessage) {
			batch.draw(mTextureRegion, getX(), getY());
		}
	}
	
	public void showWithAnimation() {
		clearTween();

		// Starts at y equal to the screen height and eases to height minus bar height. For
		// example, with a screen of 1280 and a bar of 80 it ends at 1200.
		int offsetY = Gdx.graphics.getHeight();
		setPosition(0, offsetY);
		Tween tween = obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.5f, getX(), offsetY - getHeight(), 0);
		startTween(tween);
	}
	
     
    public void setShowDismissFolder(boolean dismissfolder){
    	if(mTrashIcon != null){
    		mTrashIcon.setShowDismissFolder(dismissfolder);
    	}
    }
	public void hideWithAnimation() {
		clearTween();
		// Slides back to y equal to the screen height and resets the trash icon state.
		Tween tween = obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.5f, getX(), Gdx.graphics.getHeight(), 0);
		startTween(tween);
		mTrashIcon.clearState();
	}
	
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
		return mTrashIcon.onDrop(dragList, x, y, screen);

	}

	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
		return mTrashIcon.onDragOver(dragList, x, y, screen);

	}

	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
		mTrashIcon.onDragEnter(dragList, x, y, screen);
	}

	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
		mTrashIcon.onDragExit(dragList, x, y, screen);
	}

	/**
	 * 更换主题后重建背景并通知垃圾桶图标
	 * @param themePkgName
	 * @param iconCache
	 */
	public void onThemeChanged(String themePkgName, IconCache iconCache) {
		// The background is disposed and rebuilt only when it and its texture exist. The trash
		// icon is always notified.
		if (mBg != null && mBg.getTexture() != null) {
			mBg.getTexture().dispose();
			mBg = TextureRegionUtil.createNinePatchFromDrawable(ThemeHelper.getDrawable(themePkgName, "delete_zone_bg"));
		}
		mTrashIcon.onThemeChanged(themePkgName, iconCache);
	}


}
