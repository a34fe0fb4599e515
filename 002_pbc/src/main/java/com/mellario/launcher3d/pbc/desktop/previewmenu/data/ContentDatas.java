/*
 * Builds the lists of 3D views shown in the launcher's preview-menu groups: add, theme, wallpaper,
 * effect, style, all apps and all widgets. Each group is a BaseDatas subclass whose getDatas fills
 * its list once through initDatas and then returns that same list. Only the theme and wallpaper
 * holders are kept in static fields, so the bind methods can later insert or remove items in those
 * cached lists; the other groups are rebuilt on every initGroup call. Item clicks mostly raise
 * Host3D or CommonMsg codes through onCtrlEvent, or post work to the Launcher main handler. Static
 * fields mView, mTag and mThemeSelectView track which effect and which theme item currently shows
 * as selected.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu.data;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.MIconView3D;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.Host3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.HostCommonItems;
import com.mellario.launcher3d.pbc.desktop.previewmenu.ThemeItem3D;
import com.mellario.launcher3d.pbc.desktop.util.FolderViewUtil;
import com.mellario.launcher3d.pbc.desktop.util.ViewUtil;
import com.mellario.launcher3d.pbc.message.CommonMsg;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.style.StyleContext;
import com.mellario.launcher3d.pbc.style.StyleManager;
import com.mellario.launcher3d.pbc.style.StyleModel;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.usertools.BitmapUtils;
import com.mellario.launcher3d.pbc.usertools.FakeViewUtils;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.launcher3d.pbc.util.PackageUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.ReflectUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.Util;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.view.View3D;
import com.mellario.view.View3D.OnClickListener;
import com.mellario.view.View3D.OnLongClickListener;
import com.mellario.widget.drag.DragSource3D;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 内容处理类
 */
public class ContentDatas {

	/**
	 * Tag string of the effect item clicked last, which is its index in sTitleEff, for example
	 * "3"; it is only written by the effect click handler.
	 */
	static String mTag = "";
	/**
	 * Effect item that currently carries the selector background. EffectDatas.initDatas sets it to
	 * the item matching Settings.getDesktopEffect(), and each click replaces it.
	 */
	static View3D mView = null;
	// add菜单：快捷方式/小部件/文件夹/天气/加速
	private static int[] sRidAdd = new int[]{ R.drawable.preview_main_add_shortcut,
		R.drawable.preview_main_add_widget, R.drawable.preview_main_older_icon_bg,
		R.drawable.preview_main_weather,R.drawable.preview_main_mop_acceleration};
	/**
	 * Parallel to sRidAdd: entry i is the title for drawable i. AddDatas.initDatas loops over
	 * sRidAdd.length and indexes this array, so the two must stay the same length. The listener
	 * setup binds positions 0 to 4 in the order shortcut, widget, folder, weather, acceleration.
	 */
	private static int[] sTitleAdd = new int[] { R.string.host_stub_content_text_shortcut, R.string.host_stub_content_text_widget,
		R.string.host_stub_content_text_folder, R.string.host_stub_content_text_mopo_weather,R.string.host_stub_content_text_mopo_acceleration };
	// theme
	private static ThemeDatas mThemeDatas = null;
	// 特效菜单
	private static int[] sRidEff = new int[] { R.drawable.effect_timecross, R.drawable.effect_random, R.drawable.effect_squeeze, 
		R.drawable.effect_fadein, R.drawable.effect_inbox, R.drawable.effect_outbox, 
		R.drawable.effect_tornado, R.drawable.effect_cubic3d, R.drawable.effect_crisscross,
		R.drawable.effect_circulatedoor, R.drawable.effect_fold, R.drawable.effect_fadeout, R.drawable.effect_windmill, 
		R.drawable.effect_default };
	/**
	 * Parallel to sRidEff. The index is also the effect number: it is sent as arg1 of EVENT_EFFECT
	 * and compared with Settings.getDesktopEffect(). The click log reads
	 * sTitleEff[Settings.getDesktopEffect()], so the stored effect must fall within this array.
	 */
	static int[] sTitleEff = new int[] { R.string.effect_timecross, R.string.effect_random, R.string.effect_squeeze, 
		R.string.effect_fadein, R.string.effect_inbox, R.string.effect_outbox, 
		R.string.effect_tornado, R.string.effect_cubic3D, R.string.effect_crisscross,
		R.string.effect_circulatedoor, R.string.effect_fold, R.string.effect_fadeout, R.string.effect_windmill,
		R.string.effect_default };
	// wallpaper
	private static WallpaperDatas mWallpaperDatas = null;

	/**
	 * A new AddDatas is built on each call, so the items, their listeners and the weather-provider
	 * lookup are all redone every time.
	 */
	public static ArrayList<View3D> initGroupAdd() {
		return new AddDatas().getDatas(LauncherApplication.getInstance());
	}

	/**
	 * The holder is created once and kept. Later calls return the same list, including any changes
	 * made by bindThemeAdded, bindThemeRemoved and bindThemeChanged.
	 */
	public static ArrayList<View3D> initGroupTheme() {
		if (mThemeDatas == null) {
			mThemeDatas = new ThemeDatas();
		}
		return mThemeDatas.getDatas(LauncherApplication.getInstance());
	}

	/**
	 * Cached like the theme group, so the bindApps methods below act on the list returned here.
	 */
	public static ArrayList<View3D> initGroupWal() {
		if (mWallpaperDatas == null) {
			mWallpaperDatas = new WallpaperDatas();
		}
		return mWallpaperDatas.getDatas(LauncherApplication.getInstance());
	}

	/**
	 * Ignored until initGroupWal has run. The first build queries the package manager anyway, so
	 * apps installed before then are picked up at that point.
	 */
	public static void bindItemsAdded(ArrayList<ApplicationInfo> apps) {
		if (mWallpaperDatas != null) {
			mWallpaperDatas.bindItemsAdded(apps);
		}
	}

	public static void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
		if (mWallpaperDatas != null) {
			mWallpaperDatas.bindAppsUpdated(apps);
		}
	}

	public static void bindAppsRemoved(ArrayList<String> packageNames, boolean permanent) {
		if (mWallpaperDatas != null) {
			mWallpaperDatas.bindAppsRemoved(packageNames, permanent);
		}
	}

	/**
	 * Ignored until initGroupTheme has created the holder.
	 */
	public static void bindThemeRemoved(String id) {
		if (mThemeDatas != null) {
			mThemeDatas.bindThemeRemoved(id);
		}
	}

	public static void bindThemeAdded(Intent it) {
		if (mThemeDatas != null) {
			mThemeDatas.bindThemeAdded(it);
		}
	}

	public static void bindThemeChanged(Intent it) {
		if (mThemeDatas != null) {
			mThemeDatas.bindThemeChanged(it);
		}
	}

	/**
	 * Rebuilt on each call, so the selector follows the Settings value at call time and mView is
	 * reset to the new item.
	 */
	public static ArrayList<View3D> initGroupEff() {
		return new EffectDatas().getDatas(LauncherApplication.getInstance());
	}

	/**
	 * Rebuilt on each call, so the selected-style marker follows Settings.getStyleName() at call
	 * time.
	 */
	public static ArrayList<View3D> initGroupSty() {
		return new StyleDatas().getDatas(LauncherApplication.getInstance());
	}

	public static ArrayList<View3D> initAllApps() {
		return new AllAppDatas().getDatas(LauncherApplication.getInstance());
	}

	/**
	 * Rebuilt on each call. The providers are sorted by label before any item is created.
	 */
	public static ArrayList<View3D> initAllWidgets() {
		return new AllWidgetDatas().getDatas(LauncherApplication.getInstance());
	}

	/**
	 * 创建预览菜单节点
	 * 
	 * @param icon 项图标
	 * @param title 项标题
	 */
	private static View3D createPreviewItem(Bitmap icon, String title) {
		// Shared by the style and widget groups. Every such item gets the fixed name "p_icon".
		return ViewUtil.createIconView3DPreview("p_icon", icon, title);
	}

	/**
	 * 添加
	 */
	@SuppressLint("InlinedApi")
	static class AddDatas extends BaseDatas {

		private AddDatas() {
			super();
		}

		@Override
		protected void initDatas(Context context) {
			// The same text size is applied to all five add items.
			int textSize = LauncherApplication.getInstance().getStyleResources().getDimensionPixelSize(R.dimen.preview_item_icon_text_size);
			for (int i = 0; i < sRidAdd.length; i++) {
				String title = Config.getString(sTitleAdd[i]);
				// Each item is built from the drawable and string ids at the same index, with the
				// shared cached item background.
				View3D view = new HostCommonItems(title, ContentDatasConstant.getAddMenuItemWidth(), ContentDatasConstant.getAddMenuItemHeight(),
						PVMCache.loadPreviewItemBgTr(), sRidAdd[i], sTitleAdd[i], textSize, Color.WHITE);
				mDatas.add(view);
			}
			// Listeners are attached by fixed position, so reordering sRidAdd or sTitleAdd
			// requires changing these indices as well.
			setShortcutListener(0);
			setWidgetListener(1);
			setFolderListener(2);
			setWeatherWidgetListener(3);
			setMopoAccelerationListener(4);
		}
		/**
		 * The menu item is tagged with a ShortcutInfo that points at the acceleration component. A
		 * click raises MSG_HOST_STUB_ACTION_1_MOPOACCELERATION. A long press builds a separate
		 * desktop icon and starts dragging it, unless an icon for that component is already on the
		 * workspace.
		 */
		private void setMopoAccelerationListener(final int index) {
			final View3D view = mDatas.get(index);
			ShortcutInfo info = new ShortcutInfo();
			String defname = Config.getString(R.string.host_stub_content_text_mopo_acceleration);
			info.title = defname;
			// The title bitmap is packed here from the default name. The title is assigned again
			// after generateFakeInfo, so the item ends up with defname whatever happened in
			// between.
			info.setTitleBitmap(PackerUtil.packItemInfo(info, -100));
			Intent i = new Intent();
			i.setClassName(FakeViewUtils.MOPO_ACCELERATION_PKG, FakeViewUtils.MOPO_ACCELERATION_CLS);
			view.setTag(info);
			// The info is stored both as the plain tag and under key 0. The long-press handler
			// reads key 0.
			view.setTag(0,info);
			info.intent = i;
			info.generateFakeInfo("@string/host_stub_content_text_mopo_acceleration", "@drawable/preview_main_mop_acceleration");
			info.title = defname;
			
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					view.onCtrlEvent(v, Host3D.MSG_HOST_STUB_ACTION_1_MOPOACCELERATION);
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View3D v, float x, float y) {
					Workspace3D wp = Root3D.getInstance().getWorkspace3D();
					// Tag 0 holds the item info. If a fake view with the same component is already
					// on the workspace, MSG_HOST_NOTIFY_WIDGET_HASADDED is raised and no new icon is created.
					Object tag = v.getTag(0);
					ComponentName tmp = null;
					if(tag instanceof ShortcutInfo){
						ShortcutInfo info = (ShortcutInfo)tag;
						if(info.intent != null){
							tmp = info.intent.getComponent();
							if(wp.specialFakeViewHasAdded(tmp)){
								wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_HASADDED);
								return true;
							}
						}
					} else if(tag instanceof ApplicationInfo){
						ApplicationInfo info = (ApplicationInfo)tag;
						if(info.intent != null){
							tmp = info.intent.getComponent();
						}
						if(wp.specialFakeViewHasAdded(tmp)){
							wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_HASADDED);
							return true;
						}
					}
					// A new info is built rather than reusing the menu item's tag, so the dragged
					// icon does not share an object with the menu item.
					ShortcutInfo info = new ShortcutInfo();
					String defname = Config.getString(R.string.host_stub_content_text_mopo_acceleration);
					Intent i = new Intent();
					i.setClassName(FakeViewUtils.MOPO_ACCELERATION_PKG, FakeViewUtils.MOPO_ACCELERATION_CLS);
					info.intent = i;
					info.generateFakeInfo("@string/host_stub_content_text_mopo_acceleration", "@drawable/preview_main_mop_acceleration");
					info.title = defname;
					info.setTitleBitmap(PackerUtil.packItemInfo(info, -100));
					// The drawable is packed under the info's icon region name and the atlas is
					// updated. Only after that does findIconRegion look up the region packed here.
					Bitmap b = BitmapFactory.decodeResource(LauncherApplication.getInstance().getStyleResources(), R.drawable.preview_main_mop_acceleration);
					PackerUtil.packBitmap(info.getIconRegionName(), b);
					if (b != null) {
						b.recycle();
					}
					PackerUtil.updateTextureAtlas();
					// Built with the desktop cell info, so the dragged icon is sized like a
					// desktop icon rather than a preview item.
					IconView3D icon = new MIconView3D(defname, com.mellario.launcher3d.pbc.model.Config.sDesktopCellInfo, null, null);
					icon.setItemInfo(info);
					icon.setIconTr(PackerUtil.findIconRegion(info));
					icon.setTag(0, info);
					icon.setTag(info);
					icon.setTitleWithItemInfo((int) info.container, info);

					// Centers the icon over the menu item. For example, an item 200 wide with an
					// icon 120 wide gives dx = (200 - 120) / 2 = 40.
					float fw = icon.getWidth();
					float fh = icon.getHeight();
					float dx = (view.getWidth() - fw) / 2;
					float dy = (view.getHeight() - fh) / 2;
					// The touch point is converted into parent coordinates and stored as the
					// icon's tag, for use as the drag's starting point.
					Vector2 p = new Vector2();
					p.set(x, y);
					view.toParentCoordinates(p);
					icon.setTag(new Vector2(p.x, p.y));
					// toParentCoordinates overwrites p in place, so p is reset to the item's local
					// origin. This gives the item's top-left corner in the parent, which is the
					// base for the centered position.
					p.set(0, 0);
					view.toParentCoordinates(p);
					icon.setPosition(p.x + dx, p.y + dy);
					v = icon;
					// MSG_ADD_DRAGLIST hands the new view to the item for dragging; v is replaced by
					// the new icon before the call.
					view.onCtrlEvent(v, DragSource3D.MSG_ADD_DRAGLIST);
					return true;
				}
			});
		}
		/**
		 * 文件夹
		 */
		private void setFolderListener(final int index) {
			// A click raises MSG_HOST_STUB_ACTION_1_FLODER and logs an event. A long press creates
			// an empty FolderInfo with the default name and drags its icon, using the same
			// centering as the acceleration item.
			final View3D view = mDatas.get(index);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					view.onCtrlEvent(null, Host3D.MSG_HOST_STUB_ACTION_1_FLODER);
					// The event is appended to the shared Util.mArrayList, and the whole list is
					// saved to shared preferences on every click.
					LauncherDataEventTime event= new LauncherDataEventTime(3, 
						 0, 
				        "3", null, Util.getStringFormatDate()); 
						 Util.mArrayList.add(event);
						 Util. SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View3D v, float x, float y) {
					FolderInfo info = new FolderInfo();
					String defname = Config.getString(R.string.newfolder);
					info.setTitle(defname);
					FolderIcon3D folderView = FolderViewUtil.createMFolderIcon3DDesktop(info);
					float fw = folderView.getWidth();
					float fh = folderView.getHeight();
					float dx = (view.getWidth() - fw) / 2;
					float dy = (view.getHeight() - fh) / 2;
					Vector2 p = new Vector2();
					p.set(x, y);
					view.toParentCoordinates(p);
					folderView.setTag(new Vector2(p.x, p.y));
					p.set(0, 0);
					view.toParentCoordinates(p);
					folderView.setPosition(p.x + dx, p.y + dy);
					v = folderView;
					view.onCtrlEvent(v, DragSource3D.MSG_ADD_DRAGLIST);
					return true;
				}
			});
		}

		/**
		 * 小部件
		 */
		private void setWidgetListener(int index) {
			// The launcher's own application flags are read once, when the listener is set up.
			// isSystemApp is fixed at that point and is not checked again at click time.
			final View3D view = mDatas.get(index);
			String pkgname = LauncherApplication.getInstance().getPackageName();
			// This initial value is what PackageUtil.isSystemApp receives if the package lookup
			// fails.
			int flag = 8388608;
			try {
				android.content.pm.ApplicationInfo info = LauncherApplication.getInstance().getPackageManager().getApplicationInfo(pkgname, 0);
				flag = info.flags;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final boolean isSystemApp = PackageUtil.isSystemApp(flag);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					if (isSystemApp) {
						view.onCtrlEvent(null, Host3D.MSG_HOST_STUB_ACTION_1_WIDGET);
					} else {
						// Runs when the launcher is not a system app. It asks the Android side to
						// pick a system widget instead of raising MSG_HOST_STUB_ACTION_1_WIDGET.
						SendMsgToAndroid.sendPickSystemAppwidget(0, 0);
					}
				}
			});
			// The widget item has no long-press action.
			view.setOnLongClickListener(null);
		}
		/**
		 * Scans the installed providers and returns a WidgetShortcutInfo for the first one whose
		 * class name matches the weather class checked below and whose package is the launcher's
		 * own. Returns null when no provider matches.
		 */
		private WidgetShortcutInfo getWeatherWidgetShortcutInfo(){
			WidgetShortcutInfo info = null;
			List<android.appwidget.AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(LauncherApplication.getInstance()).getInstalledProviders();
			for (android.appwidget.AppWidgetProviderInfo info1 : widgets) {
				if (info1 == null || info1.provider == null) {
					continue;
				}
				ComponentName cmp = info1.provider;
				if (cmp == null) {
					continue;
				}
				if(("com.mellario.publicweather.Weather").equals(cmp.getClassName()) && LauncherApplication.getInstance().getPackageName().equals(cmp.getPackageName())){
					info = new WidgetShortcutInfo(info1);
					break;
				}
			}
			return info;
		}
		/**
		 * 天气小部件
		 */
		private void setWeatherWidgetListener(int index) {
			// The weather provider is looked up once, here. A provider installed later is seen
			// only after the add group is rebuilt by the next initGroupAdd.
			final View3D view = mDatas.get(index);
			String pkgname = LauncherApplication.getInstance().getPackageName();
			int flag = 8388608;
			final WidgetShortcutInfo widgetInfo = getWeatherWidgetShortcutInfo();
			try {
				android.content.pm.ApplicationInfo info = LauncherApplication.getInstance().getPackageManager().getApplicationInfo(pkgname, 0);
				flag = info.flags;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final boolean isSystemApp = PackageUtil.isSystemApp(flag);
			// The tag is set even when widgetInfo is null; clicks then return without doing
			// anything.
			view.setTag(widgetInfo);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					// Without the weather provider there is nothing to add.
					if (widgetInfo == null) {
						return;
					}
					// In the system-app branch there is no single-instance check: every click with
					// free room adds another copy.
					if (isSystemApp) {
						Workspace3D wp = Root3D.getInstance().getWorkspace3D();
						if(wp != null) {
							// Checks whether the workspace has a free block of spanX by spanY.
							// MSG_HOST_NOTIFY_WIDGET_ADD adds the icon; MSG_HOST_NOTIFY_WIDGET_UNENABLE is raised when there is no
							// room.
							boolean canAdd = wp.hasBlockToAddViewForPreviewMenu(widgetInfo.spanX, widgetInfo.spanY);
							if(canAdd){
								IconView3D newIcon = new IconView3D("addwidget", com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo);							
								// A copy is handed over, so the workspace never holds the menu's
								// own widgetInfo object.
								newIcon.setItemInfo(new WidgetShortcutInfo(widgetInfo)); 
								wp.onCtrlEvent(newIcon, Host3D.MSG_HOST_NOTIFY_WIDGET_ADD);
							} else {
								wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_UNENABLE);
							}
						}
					} else {
						Workspace3D wp = Root3D.getInstance().getWorkspace3D();
						// Only one weather widget of this kind is allowed. If one already exists
						// with appWidgetId 10001 or with the same provider, MSG_HOST_NOTIFY_WIDGET_HASADDED is raised
						// and nothing is added.
						if(wp.specialWidgetHasAdded(10001) || wp.specialWidgetHasAdded(widgetInfo.provider)){
							wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_HASADDED);
						} else {
							if(wp != null) {
								boolean canAdd = wp.hasBlockToAddViewForPreviewMenu(widgetInfo.spanX, widgetInfo.spanY);
								if(canAdd){
									IconView3D newIcon = new IconView3D("addwidget", com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo);
									WidgetShortcutInfo newWidgetInfo = new WidgetShortcutInfo(widgetInfo);
									// The copy is placed on the current page and given appWidgetId
									// 10001. That is the same id tested by specialWidgetHasAdded
									// above, so a second add is refused.
									newWidgetInfo.screen = wp.getCurrentPage();
									newWidgetInfo.appWidgetId = 10001;
									newIcon.setItemInfo(newWidgetInfo); 
									wp.onCtrlEvent(newIcon, Host3D.MSG_HOST_NOTIFY_WIDGET_ADD);
									// Logs event code 3 with "4"; the folder click uses the same
									// code with "3".
									LauncherDataEventTime event= new LauncherDataEventTime(3, 
										 0, 
								        "4", null, Util.getStringFormatDate());
									Util.mArrayList.add(event);
									Util. SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
								} else {
									wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_UNENABLE);
								}
							}
						}
					}
				}
			});
			view.setOnLongClickListener(null);
		}
		/**
		 * 快捷方式
		 */
		private void setShortcutListener(int index) {
			// A click raises EVENT_PICK_SYSTEM_SHORTCUT with the item itself as the view. There is
			// no long-press action.
			final View3D view = mDatas.get(index);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					// Posted to the main handler, so EVENT_PICK_SYSTEM_SHORTCUT runs from that handler's queue
					// rather than inside the click callback.
					Launcher.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							view.onCtrlEvent(view, CommonMsg.EVENT_PICK_SYSTEM_SHORTCUT);							
						}
					});
				}
			});
			view.setOnLongClickListener(null);
		}

	}

	/**
	 * 实时壁纸/壁纸
	 */
	static class WallpaperDatas extends BaseDatas {
		private WallpaperDatas() {
			super();
		}

		/**
		 * Returns the items whose tag is an Intent with a component in package pkg. On a null
		 * package or an empty list it returns an empty list, never null.
		 */
		private ArrayList<View3D> findExistItems(String pkg) {
			ArrayList<View3D> list = new ArrayList<View3D>();
			if (mDatas == null || mDatas.size() <= 0 || pkg == null) {
				return list;
			}
			for (View3D v : mDatas) {
				Object tag = v.getTag();
				if (tag instanceof Intent) {
					Intent i = (Intent) tag;
					if (i == null) {
						continue;
					}
					ComponentName cmp = i.getComponent();
					if (cmp == null) {
						continue;
					}
					if (pkg.equals(cmp.getPackageName())) {
						list.add(v);
					}
				}
			}
			return list;
		}

		/**
		 * Adds an item only for apps whose package has an ACTION_SET_WALLPAPER activity, and only
		 * when no item for that package exists yet. Because isWallpaperIntent returns the first
		 * match, a package with several wallpaper activities gets one new item.
		 */
		public void bindItemsAdded(ArrayList<ApplicationInfo> apps) {
			for (ApplicationInfo info : apps) {
				Intent i = info.intent;
				if (i == null) {
					continue;
				}
				ResolveInfo rsl = isWallpaperIntent(i);
				if (rsl == null) {
					continue;
				}
				// getComponent() is non-null here, because isWallpaperIntent returns null for an
				// intent without a component.
				String pkg = i.getComponent().getPackageName();
				ArrayList<View3D> list = findExistItems(pkg);
				if (list.size() <= 0) {
					addNewWallpaperItems(rsl);
				}
			}
		}

		/**
		 * Removes every item of each package from the list and from its parent, and frees the icon
		 * and title of IconView3D items. The loop walks the separate list returned by
		 * findExistItems, so removing from mDatas does not disturb it.
		 */
		public void bindAppsRemoved(ArrayList<String> packageNames, boolean permanent) {
			for (String pkg : packageNames) {
				ArrayList<View3D> list = findExistItems(pkg);
				for (View3D v : list) {
					mDatas.remove(v);
					v.removeFromParent();
					if (v instanceof IconView3D) {
						IconView3D icon = (IconView3D) v;
						icon.recycleIconSafe();
						icon.recycleTitleSafe();
					}
				}
			}
		}

		/**
		 * Same logic as bindItemsAdded. An updated app whose package already has an item keeps
		 * that item unchanged.
		 */
		public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
			for (ApplicationInfo info : apps) {
				Intent i = info.intent;
				if (i == null) {
					continue;
				}
				ResolveInfo rsl = isWallpaperIntent(i);
				if (rsl == null) {
					continue;
				}
				String pkg = i.getComponent().getPackageName();
				ArrayList<View3D> list = findExistItems(pkg);
				if (list.size() <= 0) {
					addNewWallpaperItems(rsl);
				}
			}
		}

		/**
		 * Queries all ACTION_SET_WALLPAPER activities on each call and returns the first whose
		 * package equals the intent's package. The match is by package only, not by activity name.
		 */
		private ResolveInfo isWallpaperIntent(Intent in) {
			ComponentName cmp = in.getComponent();
			if (cmp == null) {
				return null;
			}
			Launcher launcher = LauncherApplication.getInstance().getLauncher();
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			List<ResolveInfo> list = launcher.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo info : list) {
				if (info.activityInfo.packageName.equals(cmp.getPackageName())) {
					return info;
				}
			}
			return null;
		}

		/**
		 * 添加新的壁纸项
		 */
		private void addNewWallpaperItems(ResolveInfo info) {
			// Builds an item the same way initDatas does and appends it at the end of the list.
			PackageManager manager = LauncherApplication.getInstance().getLauncher().getPackageManager();
			Drawable d = info.loadIcon(manager);
			String title = info.loadLabel(manager).toString();
			Bitmap icon = TextureRegionUtil.createBitmapFromDrawable(d);
			// Only this drawable's intrinsic width is used; it is passed to HostCommonItems
			// alongside the app icon.
			Drawable sizeDrawable = LauncherApplication.getInstance().getStyleResources().getDrawable(R.drawable.effect_random);
			final View3D view = new HostCommonItems(title, ContentDatasConstant.getWallpaperItemWidth(), ContentDatasConstant.getWallpaperItemHeight(),
					PVMCache.loadPreviewItemBgTr(), icon, sizeDrawable.getIntrinsicWidth(), title,
					com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo.getTextSize(), Color.WHITE);
			ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			Intent i = new Intent(Intent.ACTION_SET_WALLPAPER);
			i.setComponent(cn);
			// findExistItems matches items by this Intent tag. The click passes the item, carrying
			// this tag, with EVENT_START_ACTIVITY_BY_INTENT.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View3D v, float x, float y) {
					view.onCtrlEvent(view, CommonMsg.EVENT_START_ACTIVITY_BY_INTENT);
				}
			});
			view.setOnLongClickListener(null);
			mDatas.add(view);
		}

		@Override
		protected void initDatas(Context context) {
			// Creates one item per resolved wallpaper activity, in the order the package manager
			// returns them.
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
			Drawable sizeDrawable = LauncherApplication.getInstance().getStyleResources().getDrawable(R.drawable.effect_random);
			for (ResolveInfo info : list) {
				Drawable d = info.loadIcon(manager);
				String title = info.loadLabel(manager).toString();
				Bitmap icon = TextureRegionUtil.createBitmapFromDrawable(d);
				final View3D view = new HostCommonItems(title, ContentDatasConstant.getWallpaperItemWidth(), ContentDatasConstant.getWallpaperItemHeight(),
						PVMCache.loadPreviewItemBgTr(), icon, sizeDrawable.getIntrinsicWidth(), title,
						com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo.getTextSize(), Color.WHITE);
				ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				// Each item gets its own copy of the intent, so setting the component does not
				// affect the other items.
				Intent i = new Intent(intent);
				i.setComponent(cn);
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View3D v, float x, float y) {
						view.onCtrlEvent(view, CommonMsg.EVENT_START_ACTIVITY_BY_INTENT);
					}
				});
				view.setOnLongClickListener(null);
				mDatas.add(view);
			}
		}
	}

	/**
	 * 特效
	 */
	static class EffectDatas extends BaseDatas {
		private EffectDatas() {
			super();
		}

		@Override
		protected void initDatas(Context context) {
			// Creates one item per entry of sRidEff. Position i is both the effect number and the
			// item's tag.
			int textSize = LauncherApplication.getInstance().getStyleResources().getDimensionPixelSize(R.dimen.preview_item_icon_text_size);
			for (int i = 0; i < sRidEff.length; i++) {
				// The tag is the index as a string. The click handler parses it back with
				// Integer.parseInt.
				View3D view = new HostCommonItems("effect_" + i, ContentDatasConstant.getEffectItemWidth(), ContentDatasConstant.getEffectItemHeight(),
						PVMCache.loadPreviewItemBgTr(), sRidEff[i], sTitleEff[i], textSize, Color.WHITE);
				view.setTag("" + i);
				((HostCommonItems) view).setSelectedVisible(true);
				// For example, if Settings.getDesktopEffect() returns 2, the item tagged "2" gets
				// the selector background and becomes mView.
				if (i == Settings.getDesktopEffect()) {
					((HostCommonItems) view).setSelectorBg(PVMCache.loadPreviewEffectSelector());
					mView = view;
				} else {
					((HostCommonItems) view).setSelectorBg(null);
				}
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View3D v, float x, float y) {
	                    

						 // The logged title comes from the effect stored in Settings at the moment
						 // of the click, before this click's EVENT_EFFECT is sent.
						 LauncherDataEventTime event= new LauncherDataEventTime(9, 
								 0, 
						        LauncherApplication.getInstance().getStyleResources().getString(sTitleEff[Settings.getDesktopEffect()]), null, Util.getStringFormatDate());  //以当前的时间创建一个对象
						 Util.mArrayList.add(event);
						 Util. SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
					
						
						// The old selector is cleared only when a different item is clicked.
						// Clicking the selected item keeps its selector and still sends the
						// message.
						if ((mView != null) && !((String) mView.getTag()).equals((String) v.getTag())) {
							((HostCommonItems) mView).setSelectorBg(null);
						}
						// The message carries the parsed index, so tag "7" gives arg1 = 7. It is
						// handled by the main handler.
						Message msg = new Message();
						msg.what = CommonMsg.EVENT_EFFECT;
						mTag = (String) v.getTag();
						msg.arg1 = Integer.parseInt(mTag);
						((HostCommonItems) v).setSelectorBg(PVMCache.loadPreviewEffectSelector());
						mView = v;
						Launcher.getMainHandler().sendMessage(msg);
					}
				});
				view.setOnLongClickListener(null);
				mDatas.add(view);
			}
		}
	}

	/**
	 * Creates one preview item per StyleModel from a StyleManager, using each style's image from
	 * the assets. A click posts applyStyle for that model to the main handler.
	 */
	static class StyleDatas extends BaseDatas {
		private StyleDatas() {
			super();
		}

		@Override
		protected void initDatas(Context context) {
			StyleContext sc = new StyleContext(context, true);
			StyleManager sm = sc.getStyleManager();
			List<StyleModel> lsm = sm.getStyleModels();
			String currentStyleName = Settings.getStyleName();
			Resources res = context.getResources();
			for (StyleModel sml : lsm) {
				Bitmap b = null;
				InputStream is = null;
				// When the image cannot be opened, b stays null and the item is still created,
				// without an image.
				try {
					is = res.getAssets().open(sml.getImageFileName());
					b = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileUtil.closeQuietly(is);
				View3D view = createPreviewItem(b, sml.getStyleDisplayName());
				// The selected marker is shown only when the style name matches Settings and the
				// created view is an IconView3D.
				if (TextUtils.equals(currentStyleName, sml.getStyleName()) && view instanceof IconView3D) {
					Bitmap bitmap = TextureRegionUtil.createBitmapFromRes(R.drawable.preview_main_icon_selected);
					((IconView3D) view).setRightTop(bitmap);
					((IconView3D) view).setRightTopVisible(true);
				}
				final StyleModel fsml = sml;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View3D v, float x, float y) {
						Launcher.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								LauncherApplication.getInstance().applyStyle(fsml);
							}
						});
					}
				});
				view.setOnLongClickListener(null);
				mDatas.add(view);
			}
		}
	}

	/**
	 * 主题
	 */
	static class ThemeDatas extends BaseDatas {
		/**
		 * The theme item currently marked as selected. It is shared by the click handlers and
		 * bindThemeChanged, so at most one item is moved to selected at a time.
		 */
		static View3D mThemeSelectView = null;

		private ThemeDatas() {
			super();
		}

		/**
		 * The first item opens the theme manager. Then each ThemeInfo gets a ThemeItem3D whose
		 * thumbnail depends on its type: the default theme reads default/thumb from assets, preset
		 * themes read a path in assets, and all others decode a file on storage named through the
		 * disc-cache file name generator.
		 */
		protected void initDatas(Context context) {
			ArrayList<ThemeInfo> themeList = LauncherApplication.getThemeList();
			Log.i("ThemeDatas", "ThemeDatas = themeList size()" + themeList.size());
			String launcherPkg;
			FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
			launcherPkg = ThemeUtils.getLauncherPackageName();
			ThemeOperator themeOperator = ThemeOperator.getInstance(context);

			String themeTitle = LauncherApplication.getInstance().getStyleResources().getString(R.string.managetheme);
			final int themeWidth = ContentDatasConstant.getItemWidth();
			final int themeHeight = ContentDatasConstant.getItemHeight();
			int textSize = (int) LauncherApplication.getInstance().getStyleResources().getDimension(R.dimen.preview_item_icon_text_size);
			HostCommonItems themeManager = new HostCommonItems("thememanager", themeWidth, themeHeight, R.drawable.menu_item_bg, R.drawable.icon_menu_theme,
					R.string.managetheme, textSize, Color.WHITE);
			// The manager item's tag is its localized title, so the bind methods, which compare
			// tags with theme ids, also compare against this string.
			themeManager.setTag(themeTitle);
			themeManager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View3D v, float x, float y) {
					LauncherDataEventTime event= new LauncherDataEventTime(6, 
							 0, 
					        null, null, Util.getStringFormatDate());  //以当前的时间创建一个对象
					 Util.mArrayList.add(event);
					 Util. SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);	 
					LauncherApplication.getInstance().getLauncher().startMpTheme();
				}
			});
			themeManager.setOnLongClickListener(null);
			mDatas.add(themeManager);
			// Each theme's item is tagged with its id; the bind methods look items up by that tag.
			for (final ThemeInfo theme : themeList) {
				String title = theme.getSummary();
				InputStream in = null;
				if (title == null) {
					title = LauncherApplication.getInstance().getStyleResources().getString(R.string.effect_default);
				}
				Bitmap icon = null;
				if (theme.getType() == ThemeConstants.THEME_TYPE_DEFAULT) {
					try {
						in = context.getAssets().open("default" + File.separator + "thumb");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (in != null) {
						icon = BitmapFactory.decodeStream(in);
					}
				} else if (theme.getType() == ThemeConstants.THEME_TYPE_PRESET) {
					try {
						in = context.getAssets().open(ExternalStorageUtil.getPresetThumbPath(theme.getFileName(), theme.getThumbpic()));
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (in != null) {
						icon = BitmapFactory.decodeStream(in);
					}
				} else {
					icon = BitmapFactory.decodeFile(ExternalStorageUtil.getThumbPath(theme.getFileName(), theme.getThumbpic(), fileNameGenerator));
				}
				// Closes the stream for either asset branch. In the storage branch in is still
				// null.
				FileUtil.closeQuietly(in);
				View3D view = new ThemeItem3D("themeitem", themeWidth, themeHeight);
				Log.i("ThemeDatas", "width =" + (icon == null ? 0 : icon.getWidth()) + "height =" + (icon == null ? 0 : icon.getHeight()) + "name =" + theme.getSummary());
				// A theme without a decodable thumbnail gets an item with no icon.
				if (icon != null) {
					((ThemeItem3D) view).setThemeIcon(BitmapUtils.generateRounderCornerBitmap(icon, R.drawable.theme_mask));
				}
				view.setTag(theme.getId());
				if (theme.getId().equals(ThemeHelper.getCurrentTheme())) {
					((ThemeItem3D) view).setSelect(true);
					mThemeSelectView = view;
				} else {
					((ThemeItem3D) view).setSelect(false);
				}
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View3D v, float x, float y) {
						// The selection moves only when applyTheme returns true; after a failed
						// apply the previous item stays selected.
						boolean ret = themeOperator.applyTheme(launcherPkg, theme.getId(), theme.getType(), true);
						if (ret) {
							if (mThemeSelectView != null) {
								((ThemeItem3D) mThemeSelectView).setSelect(false);
							}
							((ThemeItem3D) v).setSelect(true);
							mThemeSelectView = v;
						}

					}
				});
				view.setOnLongClickListener(null);
				mDatas.add(view);
				Log.i("ThemeDatas", "ThemeDatas = mDatas size()" + mDatas.size());
			}
		}

		// 对外主题改变事件
		public void bindThemeRemoved(String id) {
			// Removes the first item whose tag equals id. The loop breaks right after the removal,
			// so it never continues iterating a list it has just changed. An unknown id leaves the
			// list as it is.
			for (View3D v : mDatas) {
				if (v.getTag().equals(id)) {
					mDatas.remove(v);
					v.removeFromParent();
					if (v instanceof IconView3D) {
						IconView3D icon = (IconView3D) v;
						icon.recycleIconSafe();
						icon.recycleTitleSafe();
					}
					break;
				}
			}
		}

		/**
		 * Reads the extras id, fileName and thumbpic. It returns early if an item with that id
		 * already exists, otherwise it appends a new item using the thumbnail from storage. The
		 * new item is not marked as selected.
		 */
		public void bindThemeAdded(Intent it) {
			String id = it.getStringExtra("id");
			for (View3D v : mDatas) {
				if (v.getTag().equals(id)) {
					return;
				}
			}
			FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
			String launcherPkg = ThemeUtils.getLauncherPackageName();
			ThemeOperator themeOperator = ThemeOperator.getInstance(LauncherApplication.getInstance());


			String summary = it.getStringExtra("summary");
			String fileName = it.getStringExtra("fileName");
			String thumbpic = it.getStringExtra("thumbpic");
			String filePath = ExternalStorageUtil.getThumbPath(fileName, thumbpic, fileNameGenerator);
			Bitmap icon = BitmapFactory.decodeFile(filePath);
			final int themeWidth = ContentDatasConstant.getItemWidth();
			final int themeHeight = ContentDatasConstant.getItemHeight();
			View3D view = new ThemeItem3D("themeitem", themeWidth, themeHeight);
			if (icon != null) {
				((ThemeItem3D) view).setThemeIcon(BitmapUtils.generateRounderCornerBitmap(icon, R.drawable.theme_mask));
			}
			view.setTag(id);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View3D v, float x, float y) {
					// The type argument is the literal 0 here, unlike the initDatas click, which
					// passes the theme's own type.
					themeOperator.applyTheme(launcherPkg, id, 0, true);
				}
			});
			view.setOnLongClickListener(null);
			mDatas.add(view);
		}

		/**
		 * Reads the "ThemeId" extra, which is a different key from the "id" used by
		 * bindThemeAdded. It moves the selection to the matching item unless that item is already
		 * selected, and does nothing when no item matches.
		 */
		private void bindThemeChanged(Intent it) {
			String id = it.getStringExtra("ThemeId");
			for (View3D v : mDatas) {
				if (v.getTag().equals(id)) {
					if (mThemeSelectView == null || !mThemeSelectView.getTag().equals(id)) {
						if (mThemeSelectView != null) {
							((ThemeItem3D) mThemeSelectView).setSelect(false);
						}
						((ThemeItem3D) v).setSelect(true);
						mThemeSelectView = v;
					}
					break;
				}
			}

		}

	}

	/**
	 * 所有应用程序
	 */
	private static class AllAppDatas extends BaseDatas {
		private AllAppDatas() {
			super();
		}

		@Override
		protected void initDatas(Context context) {

		}
	}

	/**
	 * 所有微件
	 */
	private static class AllWidgetDatas extends BaseDatas {
		private AllWidgetDatas() {
			super();
		}

		@Override
		protected void initDatas(Context context) {
			// Creates one preview item per installed provider, in label order. The item info is
			// set after the item is added, and the cast expects createPreviewItem to return an
			// IconView3D.
			List<android.appwidget.AppWidgetProviderInfo> list = loadWidgets(context);
			for (android.appwidget.AppWidgetProviderInfo i : list) {
				WidgetShortcutInfo winfo = new WidgetShortcutInfo(i);
				
				View3D view = createPreviewItem(getBitmap(context,winfo), winfo.title);
				view.setOnLongClickListener(null);
				mDatas.add(view);
				((IconView3D)view).setItemInfo(winfo);
			}

		}
		/**
		 * Picks the resource id: the provider icon, replaced on SDK above 10 by a nonzero
		 * previewImage read by reflection, and the launcher icon when the id is still 0. It
		 * decodes that resource, scaled down, from the provider's resources. If that fails, it
		 * falls back to pm.getDrawable and then to the application icon, converted to a bitmap.
		 */
		private Bitmap getBitmap(Context context,WidgetShortcutInfo info){
			PackageManager pm = context.getPackageManager(); 
			Bitmap bitmap = null;
			Drawable d = null;
			if(info!=null){
				if(info.provider!=null){
					int w = 0;
					int h = 0;
					int icon = info.icon;
					if (Build.VERSION.SDK_INT > 10) {
						Integer previewImage = (Integer) ReflectUtil.reflectField(android.appwidget.AppWidgetProviderInfo.class, info.appWidgetInfo, "previewImage");
						if (previewImage != null && previewImage != 0) {
							icon = previewImage;
						}
						// The chosen id, preview or icon, is recorded on the info.
						info.previewImage = icon;
					}
					if (icon == 0) {
						icon = R.drawable.ic_launcher;
					}
					Resources res = null;
					try {
						res = pm.getResourcesForApplication(info.provider.getPackageName());
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					if (res != null) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// This first pass only reads outWidth and outHeight and decodes no pixels.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeResource(res, icon, opt);
						w = com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo.getWidth();
						h = com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo.getHeight();
						// For example, a 300x200 image with a 100x100 cell gives heightRatio 2 and
						// widthRatio 3, so inSampleSize is 3. A 300x80 image gives heightRatio 1,
						// and no sampling is applied.
						int heightRatio = (int) Math.ceil(opt.outHeight / (float) h);
						int widthRatio = (int) Math.ceil(opt.outWidth / (float) w);
						if (heightRatio > 1 && widthRatio > 1) {
							opt.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
						}
						opt.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeResource(res, icon, opt);
					}
					// A successfully decoded resource is returned directly; otherwise a drawable
					// is looked up.
					if (bitmap != null) {
						return bitmap;
					} else {
						d = pm.getDrawable(info.provider.getPackageName(), icon, null);
						if (d == null) {
							try {
								d = pm.getApplicationIcon(info.provider.getPackageName());
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}
			// d is still null when info or its provider is null, and that null is what gets
			// converted.
			bitmap = TextureRegionUtil.createBitmapFromDrawable(d);
			return bitmap;
		}
		private List<android.appwidget.AppWidgetProviderInfo> loadWidgets(Context context) {
			PackageManager localPackageManager = context.getPackageManager();
			List<android.appwidget.AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(context).getInstalledProviders();
			// The provider list is sorted in place by label before it is returned.
			Collections.sort(widgets, new WidgetAndShortcutNameComparator(localPackageManager));
			return widgets;
		}

		/**
		 * Orders AppWidgetProviderInfo and ResolveInfo objects by label. Any other element type
		 * fails the ResolveInfo cast.
		 */
		public static class WidgetAndShortcutNameComparator implements Comparator<Object> {
			private Collator mCollator;
			private PackageManager mPackageManager;
			private HashMap<Object, String> mLabelCache;

			WidgetAndShortcutNameComparator(PackageManager pm) {
				mPackageManager = pm;
				mLabelCache = new HashMap<Object, String>();
				// The collator for the default locale gives a locale-aware order rather than a
				// plain string comparison.
				mCollator = Collator.getInstance();
			}

			@Override
			public final int compare(Object a, Object b) {
				String labelA, labelB;
				// Labels are cached per object, so loadLabel runs at most once per element during
				// a sort.
				if (mLabelCache.containsKey(a)) {
					labelA = mLabelCache.get(a);
				} else {
					labelA = (a instanceof android.appwidget.AppWidgetProviderInfo) ? ((android.appwidget.AppWidgetProviderInfo) a).label : ((ResolveInfo) a).loadLabel(mPackageManager).toString();
					mLabelCache.put(a, labelA);
				}
				if (mLabelCache.containsKey(b)) {
					labelB = mLabelCache.get(b);
				} else {
					labelB = (b instanceof android.appwidget.AppWidgetProviderInfo) ? ((android.appwidget.AppWidgetProviderInfo) b).label : ((ResolveInfo) b).loadLabel(mPackageManager).toString();
					mLabelCache.put(b, labelB);
				}
				return mCollator.compare(labelA, labelB);
			}
		}
	}

	/**
	 * The base class for all groups. getDatas builds the list once per instance by calling
	 * initDatas, which subclasses use to fill mDatas.
	 */
	private static abstract class BaseDatas {
		protected ArrayList<View3D> mDatas;

		protected abstract void initDatas(Context context);

		protected ArrayList<View3D> getDatas(Context context) {
			if (mDatas == null) {
				// mDatas is assigned before initDatas so subclasses can add to it. If initDatas
				// throws, the list stays non-null and partly filled, and later calls return it
				// without building it again.
				mDatas = new ArrayList<View3D>();
				initDatas(context);
			}
			return mDatas;
		}
	}

}
