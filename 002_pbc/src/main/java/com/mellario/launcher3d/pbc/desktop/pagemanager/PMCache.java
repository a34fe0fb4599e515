/*
 * Holds the page-manager artwork as static textures, all built once when the class is first
 * loaded. Static getters hand them out, so every caller shares the same objects. The item
 * background and its focus variant exist both as plain regions and as nine-patches made from the
 * same drawables. The add and delete buttons each have a normal and a pressed image.
 */
package com.mellario.launcher3d.pbc.desktop.pagemanager;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;

public class PMCache {
	private static final TextureRegion mPageManagerItemBg = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_home_navigation_bg);
	private static final TextureRegion mPageManagerItemBgFocus = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_home_navigation_bg_focus);

	/**
	 * Nine-patch forms of the same two backgrounds, for drawing an item stretched to any size
	 * while keeping its borders.
	 */
	private static final NinePatch mPageManagerItemBgNp = TextureRegionUtil
			.createNinePatchFromRes(R.drawable.pagemanager_home_navigation_bg);
	private static final NinePatch mPageManagerItemBgFocusNp = TextureRegionUtil
			.createNinePatchFromRes(R.drawable.pagemanager_home_navigation_bg_focus);

	private static final TextureRegion mPageManagerItemAddButton = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_home_navigation_create);
	private static final TextureRegion mPageManagerItemAddButtonPress = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_home_navigation_create_press);

	private static final TextureRegion mPageManagerHome = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_home);

	private static final TextureRegion mPageManagerDeleteButtonNormal = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_delete_button_normal);
	private static final TextureRegion mPageManagerDeleteButtonPress = TextureRegionUtil
			.createTextureRegionFromRes(R.drawable.pagemanager_delete_button_press);

	private static final int maskColor = 0xB0000000;
	/**
	 * A single pixel of maskColor, so one texture covers any area it is drawn over with a flat
	 * tint.
	 */
	private static final TextureRegion maskRegion = TextureRegionUtil
			.createTextureRegionWithColor(1, 1, maskColor, Bitmap.Config.ARGB_8888);
	
	
	/**
	 * Every getter returns the shared instance, not a copy, so a change made through one caller is
	 * seen by all the others.
	 */
	public static final NinePatch getItemBgNp() {
		return mPageManagerItemBgNp;
	}

	public static final NinePatch getItemBgFocusNp() {
		return mPageManagerItemBgFocusNp;
	}
	
	public static final TextureRegion getItemBgTr() {
		return mPageManagerItemBg;
	}

	public static final TextureRegion getItemBgFocusTr() {
		return mPageManagerItemBgFocus;
	}
	
	public static final TextureRegion getAddBtnNormalTr() {
		return mPageManagerItemAddButton;
	}

	public static final TextureRegion getAddBtnPressTr() {
		return mPageManagerItemAddButtonPress;
	}

	public static final TextureRegion getHomeTr() {
		return mPageManagerHome;
	}

	public static final TextureRegion getDeleteNormalTr() {
		return mPageManagerDeleteButtonNormal;
	}

	public static final TextureRegion getDeletePressTr() {
		return mPageManagerDeleteButtonPress;
	}

	public static final TextureRegion getMaskTr() {
		return maskRegion;
	}
	
}
