/*
 * A desktop shortcut icon that doubles as a drop target, so dropping another app or shortcut onto
 * it merges both into a new folder. The first onDragOver sets mFolderMode, and onDragExit or
 * onDrop clears it. drawIconBg reads that flag through drawFolderIconBg to paint an enlarged
 * folder background behind the icon. The static pack and repack helpers pick either the style
 * resources or the current theme's resources for the shared icon background and shadow textures.
 * createReflectView builds a translucent copy that carries its own item info.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.foldericon.MUserFolderIcon;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.usertools.FakeViewUtils;
import com.mellario.launcher3d.pbc.util.BaseTextUtil;
import com.mellario.launcher3d.pbc.util.DisplayUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.launcher3d.pbc.view.ReflectView3D;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class MIconView3D extends IconView3D implements DropTarget3D {
	
	private static final String TAG = "MIconView3D";
	private static final boolean DEBUG = false;

	/**
	 * Alpha used for every colour channel of icon and widget reflections. MWidgetView3D uses it
	 * too, so all reflections match.
	 */
	public static final float REFLECT_ALPHA = 0.2f;

	/**
	 * True from the first drag-over until drag exit or drop; only drawFolderIconBg reads it.
	 */
	private boolean mFolderMode = false;
	
	public MIconView3D(String name, Config.CellInfo size) {
		super(name, size);
		initMIconView3D();
	}

	public MIconView3D(String name, Config.CellInfo size, Bitmap icon, Bitmap title) {
		super(name, size, icon, title);
		initMIconView3D();
	}

	/**
	 * Only id 0 yields a callback; any other id returns null.
	 */
	public static PackerUtil.PackCallback newPCB(int id) {
		PackerUtil.PackCallback pcb = null;
		switch (id) {
		case 0:
			pcb = new MIconViewPCB();
			break;
		}
		return pcb;
	}
	
	private static class MIconViewPCB implements PackerUtil.PackCallback {
		@Override
		public void pack() {
			// 无主题，使用缺省主题图标
			if (Settings.getThemeName().equals(Settings.getStyleName())) {
				repackIconBg(LauncherApplication.getInstance().getStyleResources(), rids);
			} else {
				int[] rids2 = ThemeHelper.getIconBackgroundIds(Settings.getThemeName());
				if (rids2.length > 0 && rids2[0] > 0) {
					repackIconBg(LauncherApplication.getInstance().getThemeResources(), rids2);
				}
			}
			// 无主题，使用缺省主题图标
			if (Settings.getThemeName().equals(Settings.getStyleName())) {
				packIconShadow(LauncherApplication.getInstance().getStyleResources(), R.drawable.icon_shadow);
			} else {
				packIconShadow(LauncherApplication.getInstance().getThemeResources(), ThemeHelper.getId(
						Settings.getThemeName(), "icon_shadow"));
			}
		}
	}

	/**
	 * Same resource choice as the pack callback, but when the theme offers no usable background id
	 * it calls unpackIconBackground instead of leaving the previous packing in place.
	 */
	public static void repackBackground() {
		if (Settings.getThemeName().equals(Settings.getStyleName())) {
			IconView3D.repackIconBg(LauncherApplication.getInstance().getStyleResources(), rids);
		} else {
			int[] rids2 = ThemeHelper.getIconBackgroundIds(Settings.getThemeName());
			ULog.t("repackBackground len=" + rids2.length);
			if (rids2.length > 0 && rids2[0] > 0) {
				IconView3D.repackIconBg(LauncherApplication.getInstance().getThemeResources(), rids2);
			} else {
				IconView3D.unpackIconBackground();
			}
		}
	}
	
	public static void repackIconShadow() {
		if (Settings.getThemeName().equals(Settings.getStyleName())) {
			IconView3D.repackIconShadow(LauncherApplication.getInstance().getStyleResources(), R.drawable.icon_shadow);
		} else {
			IconView3D.repackIconShadow(LauncherApplication.getInstance().getThemeResources(), 
					ThemeHelper.getId(Settings.getThemeName(), "icon_shadow"));
		}
	}

	private void initMIconView3D() {
	}
	
	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
		mFolderMode = false;
		// Only the first dragged view is examined, and its ItemInfo is read from tag slot 0.
		View3D v = dragList.get(0);
		ItemInfo info = (ItemInfo) v.getTag(0);
		// Any other item type, or a missing tag, removes nothing, yet the drop is still reported
		// as handled by returning true.
		if (info != null && (info.itemType == 1 || info.itemType == 0)) {
			// 1、从界面上删除
			v.removeFromParent();
			// Both views leave the desktop before newFolderIcon receives their two item infos.
			this.removeFromParent();
			// 2、创建文件夹图标
			Root3D.getInstance().newFolderIcon(this.getItemInfo(), info);
		}

		return true;
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
		// onDragEnter does nothing, so folder mode switches on only when a drag-over arrives.
		if (!mFolderMode) {
			mFolderMode = true;
		}
		
		return true;
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
		mFolderMode = false;
	}
	
	/**
	 * 绘制图标阴影
	 * @param batch
	 */
	@Override
	protected void drawIconShadow(SpriteBatch batch) {
		super.drawIconShadow(batch);
	}

	/**
	 * 绘制图标背景（包括文件夹图标）
	 * 
	 * @param batch
	 */
	@Override
	protected void drawIconBg(SpriteBatch batch) {
		// 修正绘制区域，保证图标背景区域不会越过边界（图标长方形区域）
		final int size = getCellInfo().getIconSize();
		int left = (int) (getX() + mPaddingLeft);
		// Icon square is measured down from the top edge: y 0, height 150, paddingTop 10, size 100
		// gives bottom 40.
		int bottom = (int) (getY() + getHeight() - mPaddingTop - size);

		// FakeViewUtils gets the first chance to draw. If it draws, both the folder background and
		// the default background are skipped.
		boolean hasDraw = FakeViewUtils.tryFakeViewDrawIconBg(this, batch, left, bottom, size, size);
		if (!hasDraw) {
			// Drawn before super so the folder background lies beneath the normal icon background.
			drawFolderIconBg(batch);
			super.drawIconBg(batch);
		}
	}

	/**
	 * 绘制图标
	 * 
	 * @param batch
	 */
	@Override
	protected void drawIcon(SpriteBatch batch) {
		// 修正绘制区域，保证图标背景区域不会越过边界（图标长方形区域）
		final int size = getCellInfo().getIconSize();
		int left = (int) (getX() + mPaddingLeft);
		int bottom = (int) (getY() + getHeight() - mPaddingTop - size);

		boolean hasDraw = FakeViewUtils.tryFakeViewDrawIcon(this, batch, left, bottom, size, size);
		if (!hasDraw) {
			super.drawIcon(batch);
		}
	}
	
	/**
	 * 文件夹图标背景
	 * @param batch
	 */
	private void drawFolderIconBg(SpriteBatch batch) {
		TextureRegion bgTr = MUserFolderIcon.getFolderIconBg();
		if (mFolderMode && bgTr != null) {
			float scale = 1.2f;
			final int size = getCellInfo().getIconSize();
			// Scales the icon square by 1.2 and centres it. With size 100, bgsize is 120, so the
			// square grows 10 px on every side: left moves 10 left and bottom 10 lower.
			final int bgsize = (int) (size * scale);
			int left = (int) (getX() + mPaddingLeft) - (bgsize - size) / 2;
			int bottom = (int) (getY() + getHeight() - mPaddingTop + (bgsize - size) / 2 - bgsize );
					
			batch.draw(bgTr, left, bottom, bgsize, bgsize);
		}
	}

	@Override
	public void unreadChanged(int number) {
		super.unreadChanged(number);
		// Zero clears the badge. Any other count is drawn as white text 12 dp high (24 px at
		// density 2) on the notification background drawable.
		if(number == 0) {
			setUnread(null);
		} else {
			StringBuilder sb = new StringBuilder(4);
			sb.append(number);
			String key = sb.toString();
			
			Bitmap b = BaseTextUtil.createTextBitmapWithSingleLine(key, 
					Color.WHITE, 
					(int)(12 * DisplayUtil.getDensity()),
					true,
					Typeface.DEFAULT,
					LauncherApplication.getInstance().getStyleResources().getDrawable(R.drawable.homescreen_menu_noti_bg), null);
			setUnread(b);
		}
	}
	
	@Override
	public ReflectView3D createReflectView() {
		ShortcutInfo newSi = null;
		// The app info is turned into a shortcut, or the shortcut is copied, so the reflection
		// gets its own item info.
		if (getItemInfo() instanceof ApplicationInfo) {
			ApplicationInfo app = (ApplicationInfo)getItemInfo();
			newSi = app.makeShortcut();
		} else if (getItemInfo() instanceof ShortcutInfo) {
			ShortcutInfo shortcutinfo = (ShortcutInfo) getItemInfo();
			newSi = new ShortcutInfo(shortcutinfo);
		}
		
		// Null bitmaps are passed here; the icon texture and title are filled in from newSi below.
		MIconView3D icon3D = new MIconView3D(getName(), getCellInfo(), null, null);
		
		// 加载图标
		PackerUtil.findIconRegion(newSi);

		icon3D.setTitleWithItemInfo((int) newSi.container, newSi);
		icon3D.setIconTr(PackerUtil.findIconRegion(newSi));
		icon3D.setItemInfo(newSi);
		icon3D.setTag(0, newSi);
		
		icon3D.setOrigin(getOriginX(), getOriginY());

		icon3D.setX(getX());
		icon3D.setY(getY());
		// 所有倒影图标透明度必须一致
		icon3D.setColor(REFLECT_ALPHA, REFLECT_ALPHA, REFLECT_ALPHA, REFLECT_ALPHA);
		ItemInfo _info = icon3D.getItemInfo();
		if(_info != null){
			// Only the copy's id changes to -1; the source icon's item info keeps its id.
			_info.id = -1L;
		}

		return icon3D;
	}

	/**
	 * Three entries that all name the same drawable; these are passed to repackIconBg when the
	 * style resources are in use.
	 */
	private static final int[] rids = {
		R.drawable.icon_background,
		R.drawable.icon_background,
		R.drawable.icon_background,
	};
	
	
}
