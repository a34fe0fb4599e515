/*
 * Runs the 3D desktop as a libGDX application listener and receives the launcher model's
 * callbacks. create() sets GL state, packs icon textures into the atlas (the first three passes
 * once per process), builds the view tree of window, root, workspace pages, page manager, hotseat,
 * host and toolbar, registers drop targets and a preference listener, then starts the model
 * loader. Most model callbacks wrap their work in a Runnable posted through the Launcher, and many
 * refresh the texture atlas before touching views. render() draws the window and keeps requesting
 * frames while a countdown set by enterDummyRound() is above zero.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherModel;
import com.mellario.launcher3d.pbc.desktop.foldericon.MUserFolderIcon;
import com.mellario.launcher3d.pbc.desktop.hotseat.HotSeat3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.Host3D;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.DesktopTextUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.PreferenceUtil;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.view.Window3D;
import com.mellario.widget.drag.DragLayer3D;
import com.mellario.widget.page.PageView;

import java.util.ArrayList;
import java.util.HashMap;

public class Desktop3DListener implements ApplicationListener, LauncherModel.Callbacks {
	private final String TAG = "Desktop3DListenerMiui";
	private final boolean DEBUG = true;
	private Root3D mRoot3D;
	private Host3D mHost;
	private HotSeat3D mHotSeat;
	private Launcher mLauncher;
	private Toolbar mToolbar;
	private Window3D mWindow3D;
	private Workspace3D mWorkspace;
	private WorkspacePageManagerPageView3D mWorkspacePageManager;
	private IconCache mIconCache;

	/**
	 * Set by pause() and cleared by resume(); setLoadOnResume() reports it.
	 */
	private boolean mPaused = false;

	/*
	 * 使用计数的方法进行重绘，重绘足够的次数后不再重绘
	 * */
	private int mHomeRunCount = 0;

	// preferences control
	private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		// Each key reapplies one setting. For "desktopScreens" pages are only ever added, never
		// removed: with 5 configured and 3 present, celllayout3 and celllayout4 are appended,
		// while a smaller count leaves the workspace unchanged.
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (key.equals("desktopEffect")) {
				Log.v("", "KTP,onSharedPreferenceChanged,index="
						+ Settings.getDesktopEffect());
				setDesktopEffectType(Settings.getDesktopEffect());
			} else if (key.equals("allappEffect")) {
				setAllAppEffectType(Settings.getAllAppEffect());
			} else if (key.equals("homeScreen")) {
				mWorkspace.setIndicatorCurScreen(Settings.getHomeScreen());
				mWorkspace.setCurrentPage(Settings.getHomeScreen());
			} else if (key.equals("desktopScreens")
					&& mWorkspace != null) {
				int count = Settings.getDesktopScreens();
				int curCount = mWorkspace.getChildCount();
				if (count > curCount) {
					for (int i = curCount; i < count; i++) {
						mWorkspace.addView(new CellLayout3D("celllayout" + i));
					}
				}
			}
		}
	};

	public Desktop3DListener(Launcher l) {
		mLauncher = l;
		mIconCache = LauncherApplication.getInstance().getIconCache();
	}

	/**
	 * The pass argument picks which of the three packing passes the callback serves; the getters
	 * that return null put no callback into that pass for their component.
	 */
	private PackerUtil.PackCallback getIconViewPCB(final int pass) {
		return MIconView3D.newPCB(pass);
	}

	private PackerUtil.PackCallback getToolbarPCB(final int pass) {
		return Toolbar.newPCB(pass);
	}

	private PackerUtil.PackCallback getHotSeatPCB(final int pass) {
		return null;
	}

	private PackerUtil.PackCallback getWorkspacePCB(final int pass) {
		return null;
	}

	private PackerUtil.PackCallback getFolderPCB(final int pass) {
		return MUserFolderIcon.newPCB(pass);
	}

	private PackerUtil.PackCallback getPageManagerPCB(final int pass) {
		return null;
	}

	private PackerUtil.PackCallback getPreviewPCB(final int pass) {
		return null;
	}

	/**
	 * All three pass methods hand packSerial the same seven components in the same order and
	 * differ only in the pass index; create() runs them as passes 0, 1 and 2.
	 */
	private void initFirstPack() {
		PackerUtil.packSerial(new PackerUtil.PackCallback[] { getIconViewPCB(0), getToolbarPCB(0),
				getHotSeatPCB(0), getWorkspacePCB(0), getFolderPCB(0),
				getPageManagerPCB(0), getPreviewPCB(0) });
	}

	private void initSecondPack() {
		PackerUtil.packSerial(new PackerUtil.PackCallback[] { getIconViewPCB(1), getToolbarPCB(1),
				getHotSeatPCB(1), getWorkspacePCB(1), getFolderPCB(1),
				getPageManagerPCB(1), getPreviewPCB(1) });
	}

	private void initThirdPack() {
		PackerUtil.packSerial(new PackerUtil.PackCallback[] { getIconViewPCB(2), getToolbarPCB(2),
				getHotSeatPCB(2), getWorkspacePCB(2), getFolderPCB(2),
				getPageManagerPCB(2), getPreviewPCB(2) });
	}

	/**
	 * Renders the style's new-folder string into a bitmap and packs it as the folder title; the
	 * bitmap is recycled right after packing and is not used again here.
	 */
	private void initFolderTitle() {
		String ft = LauncherApplication.getInstance().getStyleResources().getString(R.string.newfolder);
		Bitmap b = DesktopTextUtil.createTextBitmap(ft);
		PackerUtil.packFolderTitleIcon(ft, b);
		b.recycle();
	}

	private void updatePack() {
		PackerUtil.updateTextureAtlas();
	}

	/**
	 * Static, so it stays false across later create() calls in the same process: the three passes
	 * and the folder title are packed only once, while updatePack() still runs on every create().
	 */
	private static boolean sFirstPack = true;
	private DesktopConfig mDlConfig = new DesktopConfig();

	public void create() {
		Log.i(TAG, "create");
		// Blending with source alpha over one-minus-source-alpha lets translucent textures draw
		// over what is behind them; depth testing is off.
		Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

		Tween.setWaypointsLimit(4);

		View3D.RegisterView3DTA();
		// Get logic screen size

		int screenWith = Gdx.graphics.getWidth();
		int screenHeight = Gdx.graphics.getHeight();
		// Orders the sides so cell info does not depend on orientation: a 1920x1080 surface and a
		// 1080x1920 surface both give smaller 1080 and larger 1920.
		int tmpSmaller = 0;
		int tmpLarger = 0;
		if (screenWith > screenHeight) {
			tmpLarger = screenWith;
			tmpSmaller = screenHeight;
		} else {
			tmpLarger = screenHeight;
			tmpSmaller = screenWith;
		}

		Config.updateCellInfo(tmpSmaller, tmpLarger);

		if (sFirstPack) {
			sFirstPack = false;
			initFirstPack();
			initSecondPack();
			initThirdPack();
			initFolderTitle();
		}
		// Runs on every create(), after the optional first-time packing, so the atlas reflects
		// whatever has been packed.
		updatePack();

		mWindow3D = new Window3D();
		mRoot3D = new Root3D("root", mDlConfig);
		mWindow3D.setRootView(mRoot3D);

		mWorkspace = new Workspace3D("workspace");
		mRoot3D.setWorkspace(mWorkspace);

		// Builds one page per configured screen, tagged celllayout0 up to celllayout(n-1); the
		// preference listener later appends more using the same naming.
		int screenNum = Settings.getDesktopScreens();
		for (int i = 0; i < screenNum; i++) {
			mWorkspace.addView(new CellLayout3D("celllayout" + i));
		}

		mWorkspacePageManager = new WorkspacePageManagerPageView3D(
				"workspacepagemanager");
		mRoot3D.setWorkspacePageManager(mWorkspacePageManager);

		mHotSeat = new HotSeat3D("hotseat");
		mRoot3D.setHotSeat(mHotSeat);

		mHost = new Host3D("host3d", mWorkspace);
		mRoot3D.setHost(mHost);

		mToolbar = new Toolbar("Toolbar");
		mToolbar.setPosition(0, Gdx.graphics.getHeight());

		mRoot3D.setToolBar(mToolbar);

		mRoot3D.addDropTarget(mWorkspacePageManager);
		mRoot3D.addDropTarget(mWorkspace);
		mRoot3D.addDropTarget(mToolbar);
		mRoot3D.addDropTarget(mHotSeat);
		mRoot3D.addDropTarget(mHost);

		// The listener is registered after mWorkspace exists, since its branches call into the
		// workspace.
		PreferenceUtil.getSharedPreference().registerOnSharedPreferenceChangeListener(
				mSharedPreferChangeListener);
		Gdx.input.setInputProcessor(mWindow3D);
		setDesktopEffectType(Settings.getDesktopEffect());
		LauncherApplication.getInstance().updateUnreadCounter();
		// initialize(this) comes before startLoader() so the loader's bind callbacks reach this
		// listener.
		LauncherApplication.getInstance().getModel().initialize(this);
		LauncherApplication.getInstance().getModel().startLoader(true, -1);
	}

	/**
	 * Reports the current page to a new listener at once, so it starts in step with the workspace;
	 * a null listener is ignored. Needs create() to have run.
	 */
	public void addPageScrollListener(
			PageView.PageViewScrollListener scrollListener) {
		if (scrollListener != null) {
			mWorkspace.addPageViewScrollListener(scrollListener);
			scrollListener.onCurrentPageChanged(mWorkspace.getCurrentPage());
		}
	}

	/**
	 * Stops all running tweens, unregisters the preference listener, disposes packed textures and
	 * marks IconView3D uninitialized. sFirstPack is not reset here.
	 */
	public void dispose() {
		Log.i(TAG, "dispose");
		View3D.sTm.killAll();
		PreferenceUtil.getSharedPreference().unregisterOnSharedPreferenceChangeListener(
				mSharedPreferChangeListener);
		PackerUtil.disposeTexture();
		IconView3D.setUninited();
	}

	/**
	 * Forces a touch-up on both the root and the window, so a gesture in progress when the app
	 * pauses is ended.
	 */
	public void pause() {
		Log.i(TAG, "pause");
		mPaused = true;
		mRoot3D.forceTouchUp();
		mWindow3D.forceTouchUp();
	}

	/**
	 * With mHomeRunCount at 10 after enterDummyRound(), this draw drops it to 9 and asks for
	 * another frame; frames keep coming until it reaches 0, so 11 frames are drawn in all.
	 */
	public void render() {
		View3D.UpdateView3DTA();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		mWindow3D.draw();
		if (mHomeRunCount > 0) {
			mHomeRunCount--;
			Gdx.graphics.requestRendering();
		}
	}

	/**
	 * The camera is updated only once create() has built the window; earlier resizes are just
	 * logged.
	 */
	public void resize(int width, int height) {
		if (mWindow3D != null) {
			mWindow3D.updateCamera();

		}
		Log.e(TAG, "resize w = " + width + ", h = " + height);
	}

	public void resume() {
		Log.i(TAG, "resume");
		mPaused = false;
		mRoot3D.resume();
	}

	/**
	 * True only while paused between pause() and resume().
	 */
	public boolean setLoadOnResume() {
		boolean loadOnResume;
		if (mPaused) {
			Log.i(TAG, "setLoadOnResume");
			loadOnResume = true;
		} else {
			loadOnResume = false;
		}
		return loadOnResume;
	}

	/**
	 * Always 0, whatever page is shown; getCurrentScreen() returns the live page.
	 */
	public int getCurrentWorkspaceScreen() {
		return 0;
	}

	public void startBinding() {
		Log.i(TAG, "startBinding");
	}

	/**
	 * Binds list entries from start inclusive to end exclusive on the posted runnable, after
	 * refreshing the atlas. Container -101 goes to the hotseat; every other container goes to the
	 * workspace.
	 */
	public void bindItems(final ArrayList<ItemInfo> shortcuts,
			final int start, final int end) {
		Log.i(TAG, "bindItems, start = " + start + ", end = " + end);
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
				for (int i = start; i < end; i++) {
					ItemInfo item = shortcuts.get(i);
					Log.i(TAG, "bindItems item = " + item);
					if (item.container == -101L) { // hotseat
						mHotSeat.bindItem(item);
					} else {
						mWorkspace.bindItem(item);
					}
				}
			}
		});

	}

	/**
	 * The loading dialog is closed right away, while the hotseat check is posted like the bind
	 * work.
	 */
	public void finishBindingItems() {
		SendMsgToAndroid.closeLoadingDialog();
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				mHotSeat.checkError();
			}
		});
	}

	/**
	 * Only refreshes the texture atlas on the posted runnable; no views are built from the list
	 * here.
	 */
	public void bindAllApplications(final ArrayList<ApplicationInfo> apps) {
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
			}
		});
	}

	public void bindAppsAdded(final ArrayList<ApplicationInfo> apps) {
		mLauncher.postRunnable(new Runnable() {

			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
			}
		});
	}

	/**
	 * The atlas is refreshed first so updated icon textures exist before the workspace and host
	 * rebuild their views.
	 */
	public void bindAppsUpdated(final ArrayList<ApplicationInfo> apps) {
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
				mWorkspace.updatePackages(apps);
				mHost.bindAppsUpdated(apps);

			}
		});
	}

	/**
	 * The packages are dropped from the workspace, hotseat and host; only the host receives the
	 * permanent flag.
	 */
	public void bindAppsRemoved(final ArrayList<String> packageNames,
			final boolean permanent) {
		Log.v("", "KTP,bindAppsRemoved");
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
				mWorkspace.removePackage(packageNames);
				mHotSeat.removePackage(packageNames);
				mHost.bindAppsRemoved(packageNames, permanent);
			}
		});

	}

	public void bindPackagesUpdated() {

	}

	public boolean isAllAppsVisible() {
		return true;
	}

	public boolean isAllAppsButtonRank(int rank) {
		return false;
	}

	/**
	 * Reports the menu as enabled until the root view exists.
	 */
	public boolean isMenuEnable() {
		return mRoot3D != null ? mRoot3D.isMenuEnable() : true;
	}

	public void bindSearchablesChanged() {

	}

	public void onPageBoundSynchronously(int page) {

	}

	public void bindFolders(HashMap<Long, FolderInfo> folders) {

	}

	/**
	 * Adds the widget on the posted runnable. On success the Android side is told about the new
	 * view; when the workspace has no room, addAppWidget returns null and only an error is logged.
	 */
	public void bindAppWidget(final LauncherAppWidgetInfo info) {
		final LauncherAppWidgetInfo infoFinal = info;
		mLauncher.postRunnable(new Runnable() {
			public void run() {
				MWidgetView3D wv = addAppWidget(infoFinal);
				if (wv != null) {
					if (infoFinal.id == -1) { // the preview menu's weather widget has no row yet
						// Writes the widget's row with container -100, as addShortcut does.
						Root3D.addOrMoveDB(infoFinal, -100);
					}
					SendMsgToAndroid.sendAddAppWidgetMsg(wv);
				} else {
					Log.e(TAG, "bindAppWidget Failed " + infoFinal);
				}
			}
		});
	}

	public void bindAllWidgets(ArrayList<WidgetShortcutInfo> widgets) {

	}

	public void bindAllWidgetsAdded(ArrayList<WidgetShortcutInfo> appWidget) {

	}

	/**
	 * -1 until create() has built the workspace.
	 */
	public int getCurrentScreen() {
		return mWorkspace == null ? -1 : mWorkspace.getCurrentPage();
	}

	/**
	 * For appWidgetId 10001 only spanY is recomputed from the application's minimum width and
	 * height through rectToCell; spanX stays as stored. Returns null when addInScreen rejects the
	 * stored screen and cell.
	 */
	public MWidgetView3D addAppWidget(LauncherAppWidgetInfo widget2DInfo) {
		if (widget2DInfo.appWidgetId == 10001) {
			final int newMinWidth = LauncherApplication.getWeatherWidgetMinWidth();
			final int newMinHeight = LauncherApplication.getWeatherWidgetMinHeight();
			int[] unSnapSpan = CellLayout3D.rectToCell(newMinWidth, newMinHeight, null);
			widget2DInfo.spanY = unSnapSpan[1];
		}
		MWidgetView3D widget = new MWidgetView3D("widget_"
				+ widget2DInfo.appWidgetId, widget2DInfo);
		mWorkspace.setTag(null);
		if (!mWorkspace.addInScreen(widget, widget2DInfo.screen,
				widget2DInfo.x, widget2DInfo.y, false)) {
			widget = null;
		}
		return widget;
	}

	public void startDropAnimation(int screen, View3D docView) {
		mWorkspace.startDropAnimation(screen, docView);
	}

	/**
	 * cellXY is set to -1,-1 before any check, so every failure leaves it at -1. Fails with no
	 * workspace, a screen past the last page, a mode other than NormalMode, or a negative width or
	 * height. Otherwise the page's findNearestAreaAvailable gets cellXY as its result array, and a
	 * -1 in the returned cell means no free area.
	 */
	public boolean findCellForSpan(int screen, int width, int height,
			int[] cellXY, int spanX, int spanY) {
		boolean result = true;
		cellXY[0] = -1;
		cellXY[1] = -1;
		if (mWorkspace == null) {
			result = false;
		} else if (screen >= mWorkspace.getPageCount()) {
			result = false;
		} else if (Workspace3D.WorkspaceStatus == Workspace3D.WorkspaceStatusEnum.NormalMode) {
			CellLayout3D cl =
					(CellLayout3D) mWorkspace.getChildAt(screen);
			if (width < 0 || height < 0) {
				result = false;
			} else {
				int[] cell =
						cl.findNearestAreaAvailable(width, height, spanX, spanY,
								cellXY);
				if (cell[0] == -1 || cell[1] == -1) {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Only back, page-manager enter, uninstall-show and home keys are forwarded to the root; any
	 * other key is ignored.
	 */
	public void handleKeyEvent(View3D receiveView, int key) {
		if (key == Root3D.KEY_EVENT_BACK || key == Root3D.SHOW_PAGEMANAGER_ENTER ||
				key == Root3D.MSG_UNINSTALL_SHOW || key == Root3D.KEY_EVENT_HOME) {
			mRoot3D.onCtrlEvent(receiveView, key);
		}
	}

	/**
	 * Arms the render countdown and requests the first frame, since render() only requests
	 * follow-up frames itself.
	 */
	public void enterDummyRound() {
		mHomeRunCount = 10;
		Gdx.graphics.requestRendering();
	}

	/**
	 * Both border textures stay null and width, height and show duration are 0, so the drag layer
	 * gets no border images.
	 */
	public static class DesktopConfig extends DragLayer3D.Config {
		private BitmapTexture mLeftBorderTexture = null;
		private BitmapTexture mRightBorderTexture = null;

		@Override
		public Texture getRightBorder() {
			return mRightBorderTexture;
		}

		@Override
		public Texture getLeftBorder() {
			return mLeftBorderTexture;
		}

		@Override
		public int getBorderWidth() {
			return 0;
		}

		@Override
		public long getBorderShowDuration() {
			return 0;
		}

		@Override
		public int getBorderHeight() {
			return 0;
		}

	}

	/**
	 * Reports the workspace state until the root view exists.
	 */
	public int getCurrenShowView() {
		return mRoot3D != null ? mRoot3D.getSMode()
				: Root3D.SHOWING_STATE_WORKSPACE;
	}

	/**
	 * Ignored before create() builds the workspace; called from create() and from the preference
	 * listener.
	 */
	private void setDesktopEffectType(int index) {
		if (mWorkspace != null) {
			mWorkspace.setDesktopEffectType(index);
		}
	}

	private void setAllAppEffectType(int index) {
	}

	/**
	 * Sends the key to the root as a control event with no receiving view.
	 */
	public void showPreviewMenu(int key) {
		if (mRoot3D != null) {
			mRoot3D.onCtrlEvent(null, key);
		}
	}

	public boolean isBindAllAppsToWorkspace() {
		return true;
	}

	/**
	 * Puts the new view into the current page, starts the drop animation on that view, then writes
	 * its row with container -100. This version runs directly, without posting.
	 */
	public void addShortcut(ShortcutInfo info, int width, int height) {
		View3D docView = mWorkspace.createShortcut(info);

		mWorkspace.addInCurrenScreen(docView, width, height);
		mWorkspace.startDropAnimation(info.screen, docView);
		// set db pos
		Root3D.addOrMoveDB(info, -100);
	}

	public void setFolderTitle(String s) {
		mRoot3D.RenameUserFolder(s);
	}

	/**
	 * Refreshes the atlas before the workspace and host bind the added apps, so their icon
	 * textures are available.
	 */
	public void bindItemsAdded(final ArrayList<ApplicationInfo> apps) {
		mLauncher.postRunnable(new Runnable() {

			@Override
			public void run() {

				PackerUtil.updateTextureAtlas();
				mWorkspace.bindAppsAdded(apps);
				mHost.bindItemsAdded(apps);
			}
		});
	}

	/**
	 * Runs directly, not posted. Icons, the trash icon, icon background and shadow, and folder
	 * background are repacked first, then the atlas is updated once, and only then does IconView3D
	 * re-read its background and shadow regions, so they come from the updated atlas. Each
	 * component then gets the theme change, the elapsed milliseconds are logged and the loading
	 * dialog is closed.
	 */
	public void applyTheme(String themePkgName) {
		ULog.d("applyTheme themePkgName=" + themePkgName);
		long startTime = System.currentTimeMillis();

		mHotSeat.repackIcon();
		mWorkspace.repackIcon();

		TrashIcon.repackIcon();

		MIconView3D.repackBackground();
		MIconView3D.repackIconShadow();

		MUserFolderIcon.repackBackground();

		PackerUtil.updateTextureAtlas();

		IconView3D.initIconBgRegion();
		IconView3D.initIconShadow();

		mWorkspace.onThemeChanged(themePkgName, mIconCache);
		mWorkspacePageManager.onThemeChanged(themePkgName, mIconCache);
		mHotSeat.onThemeChanged(themePkgName, mIconCache);
		mToolbar.onThemeChanged(themePkgName, mIconCache);
		mHost.onThemeChanged(themePkgName, mIconCache);
		long endTime = System.currentTimeMillis();
		ULog.d("applyTheme MIUI  --" + (endTime - startTime) + "--");
		SendMsgToAndroid.closeLoadingDialog();
	}

	@Override
	public Workspace3D getWorkspace3D() {
		return mWorkspace;
	}

	/**
	 * Unlike the three-argument overload, this posts the work and places the view at the stored
	 * screen, cellX and cellY with no search for a free area or database write.
	 */
	public void addShortcut(final ShortcutInfo info) {
		final ShortcutInfo infoFinal = info;
		mLauncher.postRunnable(new Runnable() {
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
				CellLayout3D cl =
						(CellLayout3D) mWorkspace.getChildAt(infoFinal.screen);
				View3D docView = mWorkspace.createShortcut(infoFinal);
				cl.addView(docView, infoFinal.cellX, infoFinal.cellY);
			}
		});

	}

	/**
	 * The three theme callbacks only forward the intent or id to the host, on a posted runnable.
	 */
	public void bindThemeAdded(final Intent intent) {
		final Intent it = intent;
		mLauncher.postRunnable(new Runnable() {

			@Override
			public void run() {
				mHost.bindThemeAdded(it);
			}
		});
	}

	public void bindThemeRemoved(final String deleteId) {
		final String id = deleteId;
		mLauncher.postRunnable(new Runnable() {

			@Override
			public void run() {
				mHost.bindThemeRemoved(id);
			}
		});
	}

	public void bindThemeChanged(final Intent intent) {
		final Intent it = intent;
		mLauncher.postRunnable(new Runnable() {

			@Override
			public void run() {
				mHost.bindThemeChanged(it);
			}
		});
	}

	/**
	 * False only when the first page is a CellLayout3D in preview state; true before create() or
	 * with no pages.
	 */
	@Override
	public boolean widgetEnabled() {
		boolean result = true;
		if (mWorkspace != null) {
			int count = mWorkspace.getChildCount();
			if (count > 0) {
				View3D v = mWorkspace.getChildAt(0);
				if (v instanceof CellLayout3D) {
					CellLayout3D cl = (CellLayout3D) v;
					result = !cl.getPreviewState();
				}
			}
		}
		return result;
	}

	/**
	 * Reads pkgName and views from the extras bundle, and if either is missing reads both again
	 * from the intent's extras. Every page is then scanned, and the first widget with appWidgetId
	 * 10001 whose provider package equals pkgName gets the RemoteViews, ending the search; without
	 * a match nothing changes.
	 */
	@Override
	public void updateWidget(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String pkgName = null;
		RemoteViews views = null;
		if (bundle != null) {
			pkgName = bundle.getString("pkgName");
			views = (RemoteViews) bundle.get("views");
		}
		if (pkgName == null || views == null) {
			pkgName = intent.getStringExtra("pkgName");
			views = (RemoteViews) intent.getParcelableExtra("views");
		}
		if (pkgName != null && views != null && mWorkspace != null) {
			int count = mWorkspace.getChildCount();
			for (int i = 0; i < count; i++) {
				View3D v = mWorkspace.getChildAt(i);
				if (v instanceof CellLayout3D) {
					CellLayout3D cl = (CellLayout3D) v;
					int num = cl.getChildCount();
					for (int j = 0; j < num; j++) {
						View3D widget = cl.getChildAt(j);
						if (widget instanceof MWidgetView3D) {
							LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getTag(0);
							ComponentName provider = null;
							if (info != null) {
								provider = info.provider;
							}
							if (provider != null && info != null) {
								if (info.appWidgetId == 10001 &&
										pkgName != null &&
										pkgName.equals(provider.getPackageName())) {
									info.hostView.updateAppWidget(views);
									return;
								}
							}
						}
					}
				}
			}
		}
	}
}
