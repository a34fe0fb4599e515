/*
 * Runs the 3D launcher desktop: a libGDX surface is laid over a 2D Workspace of CellLayouts, and
 * mMainHandler keeps the two in step. Its messages add, remove and reorder 2D cell layouts and
 * widget host views, launch apps, and show dialogs and toasts. Work that touches the 3D scene is
 * handed to the render thread with mLauncher.postRunnable, while Android views, dialogs and
 * activity starts stay on the handler's thread. Adding a system widget is a chain: allocate or
 * bind an id, optionally run the provider's configure activity, then finish in onActivityResult,
 * with mPendingAddWidget holding the id across those round trips. onCreate must run first, because
 * it sets mLauncher, the widget host and manager, and the listener that most other methods use;
 * onDestroy undoes its receiver registrations and stops the widget host.
 */
package com.mellario.launcher3d.pbc.style.miui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.CellLayout;
import com.mellario.theme3d.widgets.CustomProgressDialog;
import com.mellario.launcher3d.pbc.InstallShortcutReceiver;
import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.MenuDataItem;
import com.mellario.launcher3d.pbc.MenuGridsDialog;
import com.mellario.launcher3d.pbc.MenuLayout;
import com.mellario.launcher3d.pbc.MenuListDialog;
import com.mellario.launcher3d.pbc.RenameFolderDialogMiui;
import com.mellario.launcher3d.pbc.Workspace;
import com.mellario.launcher3d.pbc.adapter.ActivityAdapter;
import com.mellario.launcher3d.pbc.adapter.MenuListViewAdapter;
import com.mellario.launcher3d.pbc.desktop.CellLayout3D;
import com.mellario.launcher3d.pbc.desktop.Desktop3DListener;
import com.mellario.launcher3d.pbc.desktop.MWidgetView3D;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.message.CommonMsg;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.util.PackageUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.ReflectUtil;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.WidgetView3D;
import com.mellario.launcher3d.pbc.widget.WidgetHost;
import com.mellario.launcher3d.pbc.widget.WidgetHostView;
import com.mellario.launcher3d.pbc.widget.WidgetUtil;
import com.mellario.publicweather.ActivityService;
import com.mellario.publicweather.WeatherService;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.LauncherDataUtil;
import com.mellario.skyappselfupdate.UpdateManager;
import com.mellario.skyappselfupdate.Util;
import com.mellario.view.View3D;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityMiui extends ActivityAdapter {
	/**
	 * Scratch array that addAppWidget passes to findSlot as its cellXY output; every call shares
	 * the same array.
	 */
	private final int[] mCellCoordinates = new int[2];
	private static final boolean DEBUG = true;
	/**
	 * Read once when the object is built, so a later change to the vertical-menu setting doesn't
	 * switch between the list and grid menu for this instance.
	 */
	private final boolean isMenuList = Config.DesktopConfig.sVerticalMenu;
	public Workspace mXWorkspace;
	static final int DEFAULT_SCREEN = 2;
	/**
	 * Cell of the last widget drop, taken from arg1 and arg2 of EVENT_ADDWIDGET_BYDROP;
	 * completeAddAppWidget falls back to it when the new widget has no cell, and -1 means unset.
	 */
	private int mInsetCellX = -1;
	private int mInsetCellY = -1;
    private Resources mResources = null;
    private static final String TAG = "Launcher";
    private Desktop3DListener mDesktop3DListener;
    /**
     * Kept false, so onCreate installs the theme's default wallpaper on the first start.
     */
    private final boolean DISABLESETDEFAULTWALLPAPER =  false;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct from one another.
     */
    public static final int REQUEST_PICK_APPWIDGET = 9;
    public static final int REQUEST_PICK_SHORTCUT = 20;
    public static final int REQUEST_PICK_APPLICATION = 19;
    public static final int REQUEST_BIND_APPWIDGET = 11;
    public static final int REQUEST_CREATE_SHORTCUT = 21;
    public static final int REQUEST_CREATE_APPWIDGET = 5;
    /**
     * Carries the widget id across startActivityForResult and onActivityResult, because the result
     * intent may come back without it; appWidgetId -1 means nothing is pending, as set by
     * resetPendingAddWidgetInfo.
     */
    private LauncherAppWidgetInfo mPendingAddWidget = new LauncherAppWidgetInfo();;
    /**
     * Menu entries, cleared and rebuilt from WORKSPACERES by createWorkspaceDataset before each
     * menu is shown.
     */
    private ArrayList<MenuDataItem> mWorkspaceList = new ArrayList<MenuDataItem>();
    private Launcher mLauncher;
    /**
     * Drop position passed as x and y to findSlot by addAppWidget.
     */
    private int[] mDropPos = new int[2];
    private Vector2 mClickPoint = new Vector2();
    private AppWidgetManager mAppWidgetManager;
    private AppWidgetHost mAppWidgetHost;
    /**
     * Set only while a loading dialog exists; showLoadingDialog checks it so that a second dialog
     * is never stacked on the first.
     */
    private CustomProgressDialog mProgressDialog;
    private ShortcutInfo mUninstallInfo = null;
    private static final int DIALOG_SHOW_MENU = 3;
    /**
     * The dialog created for DIALOG_SHOW_MENU; the dismiss listeners clear it, and mDialogReceiver
     * closes it.
     */
    Dialog mDialog = null;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object; the cases do Android view work directly and forward 3D work to the render
	 * thread.
	 */
	private Handler    mMainHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CommonMsg.EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT:
	            // postRunnable runs the call on the libGDX render thread, where the 3D preview
	            // menu lives; the other preview-menu cases follow the same pattern.
	            mLauncher.postRunnable(new Runnable(){

					@Override
					public void run() {
			            mDesktop3DListener.showPreviewMenu(Root3D.MSG_PREVIEWMENU_SHOW);
					}});
                break;
            case CommonMsg.EVENT_SHOW_THEME:
	            mLauncher.postRunnable(new Runnable(){

					@Override
					public void run() {
			            mDesktop3DListener.showPreviewMenu(Root3D.MSG_PREVIEWMENU_SHOW_THE);
					}});
                break;
                
            case CommonMsg.EVENT_SHOW_EFFECT_MENU:
                mLauncher.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mDesktop3DListener.showPreviewMenu(Root3D.MSG_PREVIEWMENU_SHOW_EFF);
                    }
                });
                break;
                
            // Unlike the cases above, this one checks mLauncher and mDesktop3DListener for null;
            // the theme name is read when the runnable runs on the render thread, not when the
            // message arrives.
            case CommonMsg.EVENT_SET_THEME:
                if (mLauncher != null) {
                    mLauncher.postRunnable(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (mDesktop3DListener != null) {
                                mDesktop3DListener.applyTheme(Settings.getThemeName());
                            }
                        }
                    });
                }
                break;
            // arg1 is a key into WidgetView3D.MotionEventPool; the pooled event is dispatched to
            // the 2D view and then recycled, so nothing may hold on to it after this case.
            case CommonMsg.EVENT_DISPATCH_MOTIONEVENT:
                if (msg.obj instanceof View) {
                    View v = (View) msg.obj;
                    MotionEvent motionEvent = WidgetView3D.MotionEventPool.getEvent(msg.arg1);
                    if (v != null) {
                        v.dispatchTouchEvent(motionEvent);
                    }
                    motionEvent.recycle();
                } else {
                    // a widget without its host view: the event is still taken back
                    WidgetView3D.MotionEventPool.getEvent(msg.arg1).recycle();
                }
                break;
            // The 3D widget carries its LauncherAppWidgetInfo as tag 0; addAppWidget builds and
            // places the 2D host view, and the host view is then told which 3D widget mirrors it.
            case CommonMsg.EVENT_ADD_SYS_WIDGET:
                if ((msg.obj != null) && (msg.obj instanceof MWidgetView3D)) {
                    MWidgetView3D widget = (MWidgetView3D)msg.obj;
                    LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getTag(0);
                    addAppWidget(info, true);
                    info.hostView.setWidget(widget);
                }
                break;
            // Asks the widget's 2D host view to rebuild its custom cache; a null host is ignored.
            case CommonMsg.EVENT_WIDGET_GET_VIEW:
            {
                WidgetHostView hostView = (WidgetHostView) msg.obj;
                if (hostView != null) {
                    hostView.buildCustomCache();
                }
            }
                break;
            // Each 3D page owns a 2D CellLayout in mXWorkspace: an existing one is re-attached,
            // otherwise addCell creates one, and the link is stored on the 3D page so removal can
            // find it later.
            case CommonMsg.EVENT_ADD_CELLLAYOUT:
            {
                CellLayout3D cl = (CellLayout3D) msg.obj;
                CellLayout cl2d = cl.get2DCellLayout();
                if (cl2d == null) {
                    cl2d = mXWorkspace.addCell();
                }
                else {
                    mXWorkspace.addView(cl2d);
                }
                cl.set2DCellLayout(cl2d);
            }
                break;
            // Detaches the paired 2D layout and clears the link, so a later EVENT_ADD_CELLLAYOUT
            // for the same page gets a fresh layout from addCell.
            case CommonMsg.EVENT_REMOVE_CELLLAYOUT:
            {
                CellLayout3D rcl = (CellLayout3D) msg.obj;
                CellLayout rcl2d = rcl.get2DCellLayout();
                mXWorkspace.removeView(rcl2d);
                rcl.set2DCellLayout(null);
            }
                break;
            // arg1 is the screen index passed to removeViewInScreen.
            case CommonMsg.EVENT_REMOVE_VIEW_IN_CELLLAYOUT:
                mXWorkspace.removeViewInScreen((View)msg.obj, msg.arg1);
                break;
            // The host view's tag is the LauncherAppWidgetInfo set in addAppWidget; its screen,
            // cell and span place the view, and the size ranges are updated with the same spans.
            case CommonMsg.EVENT_ADD_VIEW_TO_CELLLAYOUT:
            {
                WidgetHostView host = (WidgetHostView) msg.obj;
                if (host != null) {
                	LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) host.getTag();
                    mXWorkspace.addInScreen(host, widgetInfo.screen, widgetInfo.cellX,
                            widgetInfo.cellY, widgetInfo.spanX, widgetInfo.spanY,
                            false);
                    WidgetHostView.updateWidgetSizeRanges(host, widgetInfo.spanX,
                            widgetInfo.spanY);
                }
            }
                break;
            // Id 10001 is the weather widget, which addAppWidget builds with a fake host view
            // rather than an allocated id, so it is never released to the AppWidgetHost.
            case CommonMsg.EVENT_UNBIND_WIDGET:
                if ((mAppWidgetHost != null) && (msg.arg1 != 10001)) {
                    mAppWidgetHost.deleteAppWidgetId(msg.arg1);
                }
                break;
            // The weather widget is bound directly by the 3D side. Any other provider goes through
            // addWidgetFromDrop, with the drop cell remembered for completeAddAppWidget in case
            // the flow passes through a configure activity.
            case CommonMsg.EVENT_ADDWIDGET_BYDROP:
            {
                if (msg.obj instanceof LauncherAppWidgetInfo) {
                	LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) msg.obj;
                    if (info.appWidgetId == 10001) {
                        if (mDesktop3DListener != null) {
                            mDesktop3DListener.bindAppWidget(info);
                        }
                    }
                    else {
	                    mInsetCellX = msg.arg1;
	                    mInsetCellY = msg.arg2;
	                    addWidgetFromDrop((LauncherAppWidgetInfo) msg.obj);
                    }
                }
                    
            }
                break;
            // arg1 and arg2 are the x and y scroll offsets applied to the 2D workspace.
            case CommonMsg.MSG_SCROLL_WORKSPACE:
                mXWorkspace.scrollTo(msg.arg1, msg.arg2);
                break;
            case CommonMsg.EVENT_REMOVEALL_CELLLAYOUT:
                mXWorkspace.removeAllViews();
                break;
            // The text comes from the message's data bundle under EVENT_TOAST_STRING_KEY; a
            // message without a bundle shows nothing.
            case CommonMsg.EVENT_TOAST_USER:
            {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String toastStr = bundle.getString(CommonMsg.EVENT_TOAST_STRING_KEY);
                    Toast.makeText(LauncherApplication.getInstance(), toastStr, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // Launches a shortcut or an app. A shortcut's stored intent is reused on later
            // launches, so its source bounds are cleared after each start.
            case CommonMsg.EVENT_START_ACTIVITY_BY_ITEMINFO:
            {
            	Log.v("","KPT,startActivitySafely,in,msg.obj="+msg.obj.toString());
                if (msg.obj instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) msg.obj;
                    startActivitySafely(mLauncher,info.intent, info);
                    info.intent.setSourceBounds(null);
                } else if (msg.obj instanceof ApplicationInfo) {
                    ApplicationInfo info = (ApplicationInfo) msg.obj;
                    startActivitySafely(mLauncher,info.intent, info);
                }
            }
                break;
            // The intent is started as given, without the NEW_TASK flag that startActivitySafely
            // adds.
            case CommonMsg.EVENT_START_ACTIVITY_BY_INTENT:
            {
                if (msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    startIntentSafely(mLauncher,intent, intent);
                }
            }
                break;
            case CommonMsg.EVENT_PICK_SYSTEM_SHORTCUT:
            {
                String s = LauncherApplication.getInstance().getStyleResources()
                        .getString(R.string.miui_dialog_pick_system_shortcut);
                pickShortcut(REQUEST_PICK_SHORTCUT, s);
            }
                break;
            case CommonMsg.EVENT_PICK_SYSTEM_APPWIDGET:
            {
                AddSystemWidget();
            }
                break;
            case CommonMsg.EVENT_INSTALL_SHORTCUT:
            {
                // msg.obj must be a ShortcutInfo; anything else is ignored.
                if (msg.obj instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) msg.obj;
                    mDesktop3DListener.addShortcut(info);
                }
            }
                break;
            case CommonMsg.EVENt_APP_UNINSTALL:
            {
            	// A null obj is ignored; any other obj is cast to ShortcutInfo.
            	if(msg.obj!=null){
            		ShortcutInfo info = (ShortcutInfo) msg.obj;
            		createUninstallDialog(info);
            	}
            }
                break;
            case CommonMsg.EVENT_RENAME_FOLDER:
            {
                if (msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    showRenameFolderDialog(intent);
                }
            }
                break;
            case CommonMsg.EVENT_SHOW_LOADING_DIALOG:
            	
                // msg.obj is the hint text; it is dropped while a loading dialog already exists.
                showLoadingDialog((String)msg.obj);
                break;
            case CommonMsg.EVENT_CLOSE_LOADING_DIALOG:
                closeLoadingDialog();
                break;
            case CommonMsg.EVENT_UPDATE_CELLLAYOUT:
                updateWorkspace3D();
                break;
            case CommonMsg.EVENT_SET_FULLSCREEN:
            {
            	// arg1 1 enters full screen; any other value leaves it.
            	if(msg.arg1 == 1){
            		mLauncher.setFullScreen();
            	}
            	else{
            		mLauncher.cancelFullScreen();
            	}
            }
                break;
            case CommonMsg.EVENT_EFFECT:
            {
                // arg1 is the effect index: it is applied to the 3D workspace, the workspace snaps
                // to a page, and the choice is persisted in Settings.
                Log.v("","KPT,index="+msg.arg1);
                mDesktop3DListener.getWorkspace3D().setEffectType(msg.arg1);
                mDesktop3DListener.getWorkspace3D().effectSnapToPage();
                Settings.setDesktopEffect(msg.arg1);
            }
                break;
            case CommonMsg.EVENT_SHOW_WALLPAPER_MENU:
            {
                Log.v("","KPT,CommonMsg.EVENT_SHOW_WALLPAPER_MENU=109");
                mLauncher.postRunnable(new Runnable(){

					@Override
					public void run() {
			            mDesktop3DListener.showPreviewMenu(Root3D.MSG_PREVIEWMENU_SHOW_WAL);
					}});
            }
                break;
            default:
                break;
            }
        }
    };

    
    /**
     * Runs a workspace menu item by its id, the fourth WORKSPACERES column. Most branches append a
     * LauncherDataEventTime with the current date to Util.mArrayList and save the whole list to
     * shared preferences before acting. Preview menus are reached through mMainHandler, so they
     * open after the current click handling has returned.
     */
    @Override
    public void onMyOptionsItemSelected(Activity act, int featureId) {
        switch (featureId) {
        case MENU_WORKSPACE_ADD:
        {
            LauncherDataEventTime event = new LauncherDataEventTime(2,1,null,null,Util.getStringFormatDate());
            Util.mArrayList.add(event);
            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
            mMainHandler.sendEmptyMessage(CommonMsg.EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT);
        }
            break;
        case MENU_WORKSPACE_MANAGETHEME:
        {
            LauncherDataEventTime event = new LauncherDataEventTime(5,1,null,null,Util.getStringFormatDate());
            Util.mArrayList.add(event);
            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
            mMainHandler.sendEmptyMessage(CommonMsg.EVENT_SHOW_THEME);
        }
            break;
        case MENU_WORKSPACE_MANAGEWALLPAPER:
        {
            LauncherDataEventTime event = new LauncherDataEventTime(4,1,null,null,Util.getStringFormatDate());
            Util.mArrayList.add(event);
            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
            Log.v("","KPT,entry wallpaper");
            mMainHandler.sendEmptyMessage(CommonMsg.EVENT_SHOW_WALLPAPER_MENU);
        }
            break;
        case MENU_WORKSPACE_MANAGEANIM:
        {
            LauncherDataEventTime event = new LauncherDataEventTime(8,1,null,null,Util.getStringFormatDate());
            Util.mArrayList.add(event);
            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
            Log.v("","KPT,entry effect");
            mMainHandler.sendEmptyMessage(CommonMsg.EVENT_SHOW_EFFECT_MENU);
        }
            break;
        // Here the event is recorded inside the runnable, so it is saved on the render thread just
        // before the page manager opens.
        case MENU_WORKSPACE_MANAGEPAGE:
            mLauncher.postRunnable(new Runnable(){
				@Override
				public void run() {
		            LauncherDataEventTime event = new LauncherDataEventTime(10,0,null,null,Util.getStringFormatDate());
		            Util.mArrayList.add(event);
		            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
		            mDesktop3DListener.handleKeyEvent(null, Root3D.SHOW_PAGEMANAGER_ENTER);
				}});
            break;
        case MENU_WORKSPACE_UPDATE_SELF:
        {
            // Without a network, message 4 goes to the launcher's own handler and no event is
            // recorded; otherwise isLatestVersion is set before UpdateManager checks for a new
            // version.
            if(!Util.checkNetWork(mLauncher))
            {
                mLauncher.mMainHandler.sendEmptyMessage(4);
            }
            else
            {
                Log.v("","KPT,haha2222222");
                LauncherDataEventTime event = new LauncherDataEventTime(12,1,null,null,Util.getStringFormatDate());
                Util.mArrayList.add(event);
                Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
                
                mLauncher.isLatestVersion=true;
                UpdateManager.getInstance(mLauncher).MenuClickToCheckNewVersion();
            }
        }
            break;
        case MENU_WORKSPACE_DESKTOPSETTINGS:
        {
            LauncherDataEventTime event = new LauncherDataEventTime(11,0,null,null,Util.getStringFormatDate());
            Util.mArrayList.add(event);
            Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
            mLauncher.startSetting();
        }
            break;
        case MENU_WORKSPACE_DESKTOPSTYLE:
            mLauncher.postRunnable(new Runnable(){

				@Override
				public void run() {
		            mDesktop3DListener.showPreviewMenu(Root3D.MSG_PREVIEWMENU_SHOW_STY);
				}});
            break;
        // WORKSPACERES has no rows for the locker and font ids, so createWorkspaceDataset never
        // lists them; these branches run only when a caller passes the ids directly.
        case MENU_WORKSPACE_MANAGELOCKER:
            mLauncher.startMpLocker();
            break;
        case MENU_WORKSPACE_MAGICFONT:
        	mLauncher.startMagicFont();
        	break;
        default:
            break;
        }
    }
    


    /**
     * Menu item ids. They must match the ids the menu dialogs pass back to
     * onMyOptionsItemSelected, which casts the long id to int.
     */
    private static final int MENU_WORKSPACE_ADD = 0;
    private static final int MENU_WORKSPACE_MANAGETHEME = 1;
    private static final int MENU_WORKSPACE_MANAGEWALLPAPER = 2;
    private static final int MENU_WORKSPACE_MANAGEANIM = 3;
    private static final int MENU_WORKSPACE_DESKTOPSTYLE = 4;
    private static final int MENU_WORKSPACE_MANAGEPAGE = 5;
    private static final int MENU_WORKSPACE_DESKTOPSETTINGS = 6;
    private static final int MENU_WORKSPACE_MANAGELOCKER = 7;
    private static final int MENU_WORKSPACE_MAGICFONT = 8;
    private static final int MENU_WORKSPACE_UPDATE_SELF = 9;

    // scroll icon, icon, title, menu item id
    private static final int[][] WORKSPACERES = {
    	{
            R.drawable.menu_scroll_add, R.drawable.menu_add, R.string.add, MENU_WORKSPACE_ADD
    	},
        {
            R.drawable.menu_scroll_theme, R.drawable.menu_theme, R.string.managetheme_menu, MENU_WORKSPACE_MANAGETHEME
        },
        {
            R.drawable.menu_scroll_wallpaper, R.drawable.menu_wallpaper, R.string.mplauncher_managewallpaper,
            MENU_WORKSPACE_MANAGEWALLPAPER
        },
        {
            R.drawable.menu_scroll_anim, R.drawable.menu_anim, R.string.manageanim, MENU_WORKSPACE_MANAGEANIM
        },
        {
            R.drawable.menu_scroll_page, R.drawable.menu_page, R.string.pagemanage,
            MENU_WORKSPACE_MANAGEPAGE
        },
        {
            R.drawable.menu_scroll_setting, R.drawable.menu_setting, R.string.systemsettings,MENU_WORKSPACE_DESKTOPSETTINGS
        },
        {
            R.drawable.menu_scroll_update, R.drawable.menu_scroll_update, R.string.mplauncher_update_self, MENU_WORKSPACE_UPDATE_SELF
        }
    };

    
    /**
     * Restores the "nothing pending" state; -1 is the value every check on mPendingAddWidget
     * compares against.
     */
    private void resetPendingAddWidgetInfo() {
        mPendingAddWidget.cellX = -1;
        mPendingAddWidget.cellY = -1;
        mPendingAddWidget.appWidgetId = -1;
    }

    
      /**
       * Starts the intent and reports whether it started. ActivityNotFoundException,
       * SecurityException and any other exception are logged and yield false instead of
       * propagating; tag appears only in the log text.
       */
      private boolean startIntentSafely(Context context,Intent intent, Object tag) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "2Unable to launch. tag=" + tag + " intent=" + intent, e);
        } catch (SecurityException e) {
            Log.e(TAG, "2Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. "
                    + "tag=" + tag + " intent=" + intent, e);
        } catch (Exception e) {
            Log.e(TAG, "2Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. "
                    + "tag=" + tag + " intent=" + intent, e);
        }
        return result;
    }
      
      /**
       * The launcher's own theme switch activity is not started. Instead a ThemeSwitch broadcast
       * is sent, including stopped packages, a loading dialog is shown, and the call counts as a
       * success. Any other intent gets FLAG_ACTIVITY_NEW_TASK added to the caller's own intent
       * object and is started with the same error handling as startIntentSafely.
       */
      private boolean startActivitySafely(Context context,Intent intent, Object tag) {
          boolean result = false;
          if(intent.getComponent()!=null&&context.getPackageName().equals(intent.getComponent().getPackageName())
            &&"com.mellario.theme3d.activities.ThemeSwitchActivity".equals(intent.getComponent().getClassName())){
              Intent i = new Intent("com.mellario.theme3d.ThemeSwitch");
              i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
              context.sendBroadcast(i);
              String hintText = LauncherApplication.getInstance().getStyleResources().getString(R.string.hint_applying);
              SendMsgToAndroid.showLoadingDialog(hintText);
              result = true;
          }
          else{
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
  				context.startActivity(intent);
  				 result = true;
  			} catch (ActivityNotFoundException e1) {
  				Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e1);
  			} catch (SecurityException e1) {
  				Log.e(TAG, "Launcher does not have the permission to launch " + intent +
  	                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
  	                    "or use the exported attribute for this activity. "
  	                    + "tag=" + tag + " intent=" + intent, e1);
  			} catch (Exception e) {
  				Log.e(TAG, "Launcher does not have the permission to launch " + intent +
	                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
	                    "or use the exported attribute for this activity. "
	                    + "tag=" + tag + " intent=" + intent, e);
			}
          }
          return result;
      }
    
    /**
     * The intent carries "foldname" and "margintop", with 100 used when no margin is given. When
     * the status bar is shown, its height is subtracted: margintop 300 with a 60-pixel bar places
     * the dialog at 240.
     */
    private void showRenameFolderDialog(Intent intent) {
        final String name = intent.getStringExtra("foldname");
        final int marginTop = intent.getIntExtra("margintop", 100);
        final RenameFolderDialogMiui dialog = new RenameFolderDialogMiui(mLauncher) {
            @Override
            public void prepareContent(RenameFolderDialogMiui menuDialog) {
                Button button = menuDialog.getButtonOk();
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new title is read and applied on the render thread, where the 3D
                        // folder lives; the dialog is dismissed right away without waiting for it.
                        mLauncher.postRunnable(new Runnable(){
							@Override
							public void run() {
		                        String foldtitle = getFolderNewTitle();
		                        mDesktop3DListener.setFolderTitle(foldtitle);
							}});
                        dismiss();
                    }
                });
                menuDialog.setFolderTitle(name);
                int top = marginTop;
                 if(!mLauncher.checkFullScreen())
                 {
                 	top-=Launcher.getStatusHeight(mLauncher);
                 }
                 menuDialog.setMarginTop(top);
            }

            @Override
            public void onCancel() {
                // Cancel writes the original name back, so the 3D folder ends with the title it
                // had when the dialog opened.
                mLauncher.postRunnable(new Runnable(){
					@Override
					public void run() {
						mDesktop3DListener.setFolderTitle(name);
					}});
            }
        };
        dialog.show();
    }
        
    /**
     * Closes the menu dialog on the system CLOSE_SYSTEM_DIALOGS broadcast, such as when the Home
     * key is pressed.
     */
    private BroadcastReceiver mDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };
    
    /**
     * Only system-update and user apps that FirmApplication doesn't claim may be removed; any
     * other item gets a toast. For an allowed item with a component, the system ACTION_DELETE
     * screen for its package is started. mUninstallInfo is cleared on every path, so it holds the
     * item only during this call.
     */
    public void createUninstallDialog(final ShortcutInfo info) {
        mUninstallInfo = info;
        // The component is read up front; an item without an intent has none, and then nothing is
        // started.
        ComponentName cn = null;
        if(mUninstallInfo.intent != null)
        {
        	cn = mUninstallInfo.intent.getComponent();
        } 
//判断系统应用
        if ( (PackageUtil.isSystemUpdateApp(info.flags) || PackageUtil.isUserApp(info.flags))&&!FirmApplication.isFirmApplication(info)) {
		} else {
			String defname = LauncherApplication.getInstance()
					.getStyleResources().getString(R.string.cant_remove_system_app);
			Toast.makeText(mLauncher, defname, Toast.LENGTH_SHORT).show();
			mUninstallInfo = null;
			return;
		}

        if (mUninstallInfo != null) {

            if (mUninstallInfo.intent != null 
                && cn != null
                && cn.getPackageName()!= null) {
            
            final String packageName = mUninstallInfo.intent.getComponent().getPackageName();
            final Intent uninstallIntent = new Intent(android.content.Intent.ACTION_DELETE,Uri.parse("package:" + packageName));
            mLauncher.startActivity(uninstallIntent);
            }
            mUninstallInfo = null;
        }
    }
    
    /**
     * If a dialog already exists the call does nothing, so new hint text is dropped until
     * closeLoadingDialog runs.
     */
    private void showLoadingDialog(String hintText) {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mLauncher);
            mProgressDialog.setText(hintText);
            mProgressDialog.show();
        }
    }
    
    /**
     * Clears the field even when the dialog was not showing, so the next showLoadingDialog always
     * builds a fresh dialog.
     */
    private void closeLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
    
    /**
     * Requests an 8-bit RGBA surface and turns off the wakelock, sensors and immersive mode;
     * onCreate adds the returned view over the 2D workspace.
     */
    public View initializeDesktop3D(Desktop3DListener skyLauncherListener, boolean useGL20) {
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useImmersiveMode = false;
        configuration.useWakelock = false;
        configuration.useAccelerometer = false;
        configuration.useCompass = false;
        configuration.a = 8;
        configuration.r = 8;
        configuration.g = 8;
        configuration.b = 8;
        View v = mLauncher.initializeForView(skyLauncherListener, configuration);
        // A translucent surface format lets the 2D workspace underneath show through wherever the
        // 3D scene draws transparent pixels.
        if (v instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) v;
            // force alpha channel
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        return v;
    }
    
    /**
     * Logs the requested span and asks the 3D listener for a free spanX by spanY area near (x, y)
     * on the screen, with cellXY as the output.
     */
    private boolean findSlot(int screen,int x, int y, int[] cellXY, int spanX, int spanY, boolean insert) {
    	ULog.d(TAG, "widget info: x,y,spanX,spanY="+cellXY[0]+" "+cellXY[1]+" "+spanX+" "+spanY);
        return mDesktop3DListener.findCellForSpan(screen,x, y, cellXY, spanX, spanY);
    }
    
    /**
     * Builds the 2D AppWidgetHostView for a widget and places it in mXWorkspace. Id 10001 is the
     * in-app weather widget: its provider info is assembled from the app's weather layout, sizes
     * and component, and its view comes from WidgetHost.createFakeView, with click handlers wired
     * by hand. Other ids get their provider info from the AppWidgetManager and a normal host view.
     * Returns false when building the weather view throws or, for a widget that wasn't dragged,
     * when no slot is free.
     */
    public boolean addAppWidget(LauncherAppWidgetInfo widget2DInfo, boolean isDragged) {
        int widgetId = widget2DInfo.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = null;
        
        Resources res = LauncherApplication.getInstance().getResources();
        
        if (10001 != widgetId) {
            appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(widgetId);
        }
        boolean isSpecialWidget = false;
        
        if (appWidgetInfo == null && 10001 == widgetId) {
            
            appWidgetInfo = new AppWidgetProviderInfo();

            appWidgetInfo.initialLayout = LauncherApplication.getWeatherWidgetLayout();

            appWidgetInfo.minHeight = LauncherApplication.getWeatherWidgetMinHeight();

            appWidgetInfo.minWidth = LauncherApplication.getWeatherWidgetMinWidth();

            appWidgetInfo.provider = LauncherApplication.getInstance().getWeatherComponentName();

            
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();

            try {
            	
                // providerInfo is set through reflection; if the receiver isn't found, the stack
                // trace is printed and the widget is still built.
                ActivityInfo actInfo = pm.getReceiverInfo(appWidgetInfo.provider, 0);
        
                ReflectUtil.setField(appWidgetInfo, "providerInfo", actInfo);
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
            isSpecialWidget = true;
        }
        
        if (isSpecialWidget) {

            try {

                // The cast relies on the host from WidgetUtil.getWidgetHost being a WidgetHost;
                // the initial layout is applied as RemoteViews before the weather service is
                // started.
                widget2DInfo.hostView = (WidgetHostView) ((WidgetHost) mAppWidgetHost).createFakeView(mLauncher,
                        widgetId, appWidgetInfo);

                
                RemoteViews views = new RemoteViews(LauncherApplication.getInstance()
                        .getPackageName(), appWidgetInfo.initialLayout);

                widget2DInfo.hostView.updateAppWidget(views);
                
                startWeatherService(LauncherApplication.getInstance());

                // Views are looked up by resource name in the app package; if either view is
                // missing, the resulting exception is caught below and the method returns false.
                int id = res.getIdentifier("widget_refresh", "id", LauncherApplication
                        .getInstance().getPackageName());

                View v = widget2DInfo.hostView.findViewById(id);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refresh view broadcasts a weather request; the city area starts
                        // ActivityService with weather_widget_id 10001.
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("mellario.weather.widget.weather.request");
                        v.getContext().sendBroadcast(refreshIntent);
                    }
                });

                int layoutId = res.getIdentifier("widget_city_layout", "id",
                        LauncherApplication.getInstance().getPackageName());

                v = widget2DInfo.hostView.findViewById(layoutId);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent startServiceIntent = new Intent();

                        startServiceIntent.setClass(v.getContext(), ActivityService.class);

                        startServiceIntent.putExtra("weather_widget_id",
                                10001);
                        v.getContext().startService(startServiceIntent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            widget2DInfo.hostView = (WidgetHostView) mAppWidgetHost.createView(mLauncher, widgetId,
                    appWidgetInfo);
        }

        // Both kinds get setAppWidget. The tag lets EVENT_ADD_VIEW_TO_CELLLAYOUT recover this info
        // from the host view later.
        widget2DInfo.hostView.setAppWidget(widgetId, appWidgetInfo);

        widget2DInfo.hostView.setTag(widget2DInfo);
        
        int[] widgetRanges = new int[2];
        widgetRanges[0] = widget2DInfo.spanX;
        widgetRanges[1] = widget2DInfo.spanY;
        
        int[] cellXY = mCellCoordinates;
        boolean success = findSlot(widget2DInfo.screen, mDropPos[0], mDropPos[1], cellXY, widgetRanges[0],
                widgetRanges[1], true);
        
        // A dragged widget continues even without a free slot. Otherwise the id is released
        // (unless it is -1 or the weather id 10001), an out-of-space toast is shown and false is
        // returned.
        if (!success) {
            if (isDragged) {
            }
            else {
                if (widgetId != -1 && widgetId != 10001) {
                    mAppWidgetHost.deleteAppWidgetId(widgetId);
                }
                Toast.makeText(mLauncher, mResources.getString(R.string.out_of_space),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
          
        }

        // Placed at the info's x and y with its span, after which the size ranges are reported for
        // that span.
        mXWorkspace.addInScreen(widget2DInfo.hostView, widget2DInfo.screen, widget2DInfo.x, widget2DInfo.y,
                widget2DInfo.spanX, widget2DInfo.spanY, false);

        WidgetHostView.updateWidgetSizeRanges(widget2DInfo.hostView, widget2DInfo.spanX,
                widget2DInfo.spanY);
        

        // Sent for every widget added here, carrying the widget id and weather_widget_is_ready set
        // to true.
        Intent ready = new Intent("mellario.weather.widget.weather.refresh").putExtra(
                "appWidgetId", widgetId);

        ready.putExtra("weather_widget_is_ready", true);

        mLauncher.sendBroadcast(ready);
        
        return true;
    }

    /**
     * Starts this app's WeatherService; called when the weather widget's view is built.
     */
    private static void startWeatherService(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, WeatherService.class);
        context.startService(intent);
    }
    
    /**
     * Puts the widget on the current screen and allocates an id when the info has none (-1). The
     * id must be bound to the provider before the manager returns provider info for it. After
     * binding, a provider with a configure activity is sent there and finished in
     * onActivityResult; any other is added on the render thread at once.
     */
    private void addWidgetFromDrop(LauncherAppWidgetInfo info) {
    	info.screen = mDesktop3DListener.getCurrentScreen();  
        int allocatedId = -1;
        if (info.appWidgetId == -1) {
            allocatedId = mAppWidgetHost.allocateAppWidgetId();
        }
        else {
            allocatedId = info.appWidgetId;
        }

        // From Jelly Bean on, binding may need the user's consent. When bindAppWidgetIdIfAllowed
        // refuses, the system bind screen is started and the id is kept in mPendingAddWidget so
        // onActivityResult can continue with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (!mAppWidgetManager.bindAppWidgetIdIfAllowed(allocatedId, info.provider)) {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allocatedId);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                    mPendingAddWidget.appWidgetId = allocatedId;
                    mLauncher.startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
                    return;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "xxxxxxxxxx" + e.toString());
                mAppWidgetHost.deleteAppWidgetId(allocatedId);
                return;
            }
        } else {
            // Below Jelly Bean, bindAppWidgetId is called through reflection; a RuntimeException
            // releases the id as above.
            try {
                Method method = ReflectUtil.getMethod(mAppWidgetManager.getClass(), "bindAppWidgetId",
                        new Class[] { int.class, ComponentName.class });
                ReflectUtil.reflectMethod(method, mAppWidgetManager, new Object[] {allocatedId, info.provider});
            } catch (RuntimeException e) {
                Log.e(TAG, "xxxxxxxxxx" + e.toString());
                mAppWidgetHost.deleteAppWidgetId(allocatedId);
                return;
            }
        }

        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(allocatedId);
        // When the manager has no provider info for the id, nothing further happens.
        if (appWidgetInfo != null) {
            info.appWidgetId = allocatedId;

            if (appWidgetInfo.configure != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(appWidgetInfo.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allocatedId);
                mPendingAddWidget.appWidgetId = allocatedId;
                try {
                    mLauncher.startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
                } catch (Exception e) {
                    String toast = LauncherApplication.getInstance().getStyleResources()
                            .getString(R.string.activity_not_found);
                    Toast.makeText(LauncherApplication.getInstance(), toast, Toast.LENGTH_SHORT).show();
                    mAppWidgetHost.deleteAppWidgetId(allocatedId);
                    resetPendingAddWidgetInfo();
                }
            } else {
                // The 3D widget is created on the render thread. On success it is stored through
                // Root3D.addOrMoveDB, animated onto its screen and announced through
                // SendMsgToAndroid; on failure the id is released unless it is -1 or 10001.
                final LauncherAppWidgetInfo infoFinal = info;
                mLauncher.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MWidgetView3D wv = mDesktop3DListener.addAppWidget(infoFinal);
                        if (wv != null) {
                            Root3D.addOrMoveDB(infoFinal, -100);
                            mDesktop3DListener.startDropAnimation(infoFinal.screen, wv);
                            SendMsgToAndroid.sendAddAppWidgetMsg(wv);
                        }
                        else {
                            if (infoFinal.appWidgetId != -1
                                    && infoFinal.appWidgetId != 10001) {
                                mAppWidgetHost.deleteAppWidgetId(infoFinal.appWidgetId);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Finishes a widget after a REQUEST_CREATE_APPWIDGET result; in edit mode the id is released
     * and nothing is added. The span comes from the provider's minimum size, the position from
     * mClickPoint, and the cell from the last drop or from mPendingAddWidget.
     */
    private void completeAddAppWidget(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (Workspace3D.WorkspaceStatus == Workspace3D.WorkspaceStatusEnum.EditMode) {
            if (widgetId != -1 && widgetId != 10001) {
                mAppWidgetHost.deleteAppWidgetId(widgetId);
            }
            return;
        }
        final LauncherAppWidgetInfo widget2DInfo = new WidgetShortcutInfo(widgetId);
        widget2DInfo.screen = mDesktop3DListener.getCurrentScreen();
        // When either coordinate of the new info is -1, the cell is taken from the last drop.
        if (widget2DInfo.cellX == -1 || widget2DInfo.cellY == -1) {
            widget2DInfo.cellX = mInsetCellX;
            widget2DInfo.cellY = mInsetCellY;
        }
        
        AppWidgetProviderInfo wdgProviderInfo = mAppWidgetManager.getAppWidgetInfo(widgetId);
        int minW = wdgProviderInfo.minWidth;
        int minH = wdgProviderInfo.minHeight;
        widget2DInfo.provider = wdgProviderInfo.provider;
        // With positive minimum sizes the span comes from getSpanForWidget; when a provider
        // reports 0 or less for either size, rectToCell converts the raw sizes instead.
        if (minW > 0 && minH > 0) {
            int[] spans = WidgetShortcutInfo.getSpanForWidget(LauncherApplication.getInstance(),
                    wdgProviderInfo.provider, minW, minH);
            widget2DInfo.spanX = spans[0];
            widget2DInfo.spanY = spans[1];
        } else {
            int[] out = CellLayout3D.rectToCell(wdgProviderInfo.minWidth, wdgProviderInfo.minHeight, null);
            widget2DInfo.spanX = out[0];
            widget2DInfo.spanY = out[1];
        }

        widget2DInfo.minWidth = wdgProviderInfo.minWidth;
        widget2DInfo.minHeight = wdgProviderInfo.minHeight;
        // Moves the click point left and up by the widget's size in cells: with spanX 2 and cells
        // 120 wide, x = click x - 240. A widget at least half the screen wide starts at x 0, and
        // negative results are clamped to 0 below.
        widget2DInfo.x = (int) (mClickPoint.x - widget2DInfo.spanX * Config.sDesktopCellInfo.getWidth());
        widget2DInfo.y = (int) (mClickPoint.y - widget2DInfo.spanY * Config.sDesktopCellInfo.getHeight());
        if (wdgProviderInfo.minWidth >= Gdx.graphics.getWidth() / 2) {
            widget2DInfo.x = 0;
        }

        if (widget2DInfo.x < 0) {
            widget2DInfo.x = 0;
        }
        if (widget2DInfo.y < 0) {
            widget2DInfo.y = 0;
        }

        // The pending cell is used only for a coordinate that the drop cell left at -1.
        if (mPendingAddWidget.cellX != -1 && widget2DInfo.cellX == -1) {
            widget2DInfo.cellX = mPendingAddWidget.cellX;
        }

        if (mPendingAddWidget.cellY != -1 && widget2DInfo.cellY == -1) {
            widget2DInfo.cellY = mPendingAddWidget.cellY;
        }
        
        final LauncherAppWidgetInfo infoFinal = widget2DInfo;
        // The same render-thread add as in addWidgetFromDrop, including releasing the id when the
        // 3D widget can't be created.
        mLauncher.postRunnable(new Runnable() {
            @Override
            public void run() {
                MWidgetView3D wv = mDesktop3DListener.addAppWidget(infoFinal);
                if (wv != null) {
                    Root3D.addOrMoveDB(infoFinal, -100);
                    mDesktop3DListener.startDropAnimation(infoFinal.screen, wv);
                    SendMsgToAndroid.sendAddAppWidgetMsg(wv);
                }
                else {
                    if (infoFinal.appWidgetId != -1
                            && infoFinal.appWidgetId != 10001) {
                        mAppWidgetHost.deleteAppWidgetId(infoFinal.appWidgetId);
                    }
                }
            }
        });
    }

    /**
     * Entry point for a picked or bound widget id; it only forwards to configureOrAddAppWidget.
     */
    void addAppWidget(Intent data) {
        configureOrAddAppWidget(data);
    }
    
    /**
     * True only for this app's own Weather provider class, matched on both package and class name.
     */
    private boolean isSkyWeatherWidget(ComponentName provider) {
        return (provider != null
                && LauncherApplication.getInstance().getPackageName().equals(
                        provider.getPackageName()) && "com.mellario.publicweather.Weather"
                    .equals(provider.getClassName()));
    }
    /**
     * The weather widget may exist only once. If it is already on the workspace, found by provider
     * or by id 10001, the new id is released and a toast is sent. A provider with a configure
     * activity is started for REQUEST_CREATE_APPWIDGET; without one, the data is fed back through
     * the launcher's onActivityResult as if configuration had returned OK.
     */
    private void configureOrAddAppWidget(Intent data) {
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        final AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        boolean isWeatherWidget = isSkyWeatherWidget(appWidget.provider);
        if (isWeatherWidget == true){
            Workspace3D wp = Root3D.getInstance().getWorkspace3D();
            if (wp.specialWidgetHasAdded(appWidget.provider) || wp.specialWidgetHasAdded(10001)) {
               if (mAppWidgetHost != null) {
                       mAppWidgetHost.deleteAppWidgetId(appWidgetId);
               }
               SendMsgToAndroid.sendShowToastMsg(LauncherApplication.getInstance().getStyleResources()
                       .getString(R.string.widget_has_added));
               return;
           }
        }

        if (appWidget.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidget.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            try {
            	mLauncher.startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
            }
            catch (Exception e) {
                String toast = LauncherApplication.getInstance().getStyleResources()
                        .getString(R.string.activity_not_found);
                Toast.makeText(LauncherApplication.getInstance(), toast, Toast.LENGTH_SHORT).show();
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                resetPendingAddWidgetInfo();
            }
        } else {
            mLauncher.onActivityResult(REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, data);
        }
    }
    
    /**
     * Allocates the id first and keeps it in mPendingAddWidget, because the picker result may
     * arrive without data; the pick is then recorded as an event.
     */
    public void AddSystemWidget() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        
        int id = mAppWidgetHost.allocateAppWidgetId();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        mPendingAddWidget.appWidgetId = id;
        mLauncher.startActivityForResult(intent, REQUEST_PICK_APPWIDGET);
        LauncherDataEventTime event = new LauncherDataEventTime(3,0,"widget",null,Util.getStringFormatDate());
        Util.mArrayList.add(event);
        Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
    }
    
    /**
     * Fills the parent and anchors to the bottom; used for the 3D view added over the 2D
     * workspace.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        return layoutParams;
    }
    
	/**
	 * Order matters. mLauncher, resources, the listener and the widget host must exist before the
	 * views are built. The 2D workspace is set as content before the 3D view is added over it, and
	 * Gdx.graphics is only usable after initializeDesktop3D. The receivers registered last are the
	 * three that onDestroy unregisters.
	 */
	@Override
	public void onCreate(Activity act, Bundle savedInstanceState) {
		super.onCreate(act, savedInstanceState);
        mLauncher = (Launcher)act;
        
        // Lets the window extend beyond the screen decorations.
        mLauncher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mResources = LauncherApplication.getInstance().getStyleResources();
        mDesktop3DListener = new Desktop3DListener(mLauncher);
        
        mAppWidgetHost = WidgetUtil.getWidgetHost(mLauncher, Settings.getStyleName());
        // The host listens from here until onDestroy, so widget updates reach host views for the
        // activity's whole life.
        mAppWidgetHost.startListening();
        mAppWidgetManager = WidgetUtil.getWidgetManager(mLauncher);
        mXWorkspace = new Workspace(mLauncher);
        act.setContentView(mXWorkspace);
        mContentView = initializeDesktop3D(mDesktop3DListener, true);
        act.addContentView(mContentView,createLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mLauncher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // With continuous rendering off, libGDX draws on input or on an explicit render request
        // instead of every frame.
        Gdx.graphics.setContinuousRendering(false);
        
        LauncherApplication app = (LauncherApplication)mLauncher.getApplication();
        app.setLauncher(mLauncher);
        // A loading dialog is shown through SendMsgToAndroid while the desktop starts.
        String hintText = LauncherApplication.getInstance().getStyleResources()
                .getString(R.string.hint_loading);
        SendMsgToAndroid.showLoadingDialog(hintText);

        if (!DISABLESETDEFAULTWALLPAPER) {
        	// The flag is cleared before the wallpaper is set, so a failure there isn't retried on
        	// the next start.
        	if(Settings.getFirstStart()) {
        		Settings.setFirstStart(false);
        		setDefaultWallpaper();
        	}
        }

        
        registerDialogReceive();
        registerWidgetRefreshReceiver();
        registerThemeRecive();
        setWallpaperDimension();
	}
	
    /**
     * Each resume runs the listener's enterDummyRound, adds shortcuts queued by
     * InstallShortcutReceiver, and sets Root3D's memory-clean refresh flag when Root3D exists.
     */
    @Override
    public void onResume(Activity act) {
    	super.onResume(act);
        mDesktop3DListener.enterDummyRound();
        InstallShortcutReceiver.flushInstallQueue(LauncherApplication.getInstance());
        if (Root3D.getInstance() != null) {
        	Root3D.getInstance().setMemoryCleanRefreshFlag(true);
        }
    }

    /**
     * Acts only when wallpaper scrolling is on. The suggested wallpaper is a square whose side is
     * the larger of the long screen edge and twice the short edge: a 1080x1920 portrait screen
     * gives max(1920, 2160), so 2160x2160.
     */
    private void setWallpaperDimension() {
        Log.d(TAG, "LaunchersetWallpaperDimension sWallpaperScroll=" + Config.DesktopConfig.sWallpaperScroll);
        if (Config.DesktopConfig.sWallpaperScroll) {
            WallpaperManager wpm = (WallpaperManager) mLauncher.getSystemService(Context.WALLPAPER_SERVICE);

            DisplayMetrics dm = mLauncher.getResources().getDisplayMetrics();
            final boolean isPortrait = dm.widthPixels < dm.heightPixels;
            
            int width = isPortrait ? dm.widthPixels : dm.heightPixels;
            int height = isPortrait ? dm.heightPixels : dm.widthPixels;
            int screenSpan = 2;
            boolean square = true;
            if (square) {
                // The swap makes width the short edge in either orientation.
                if (height < width) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                }
                int h = height;
                if (width * screenSpan > height) {
                    h = width * screenSpan;
                }
                
                wpm.suggestDesiredDimensions(h, h);
            } else {
                wpm.suggestDesiredDimensions(width * screenSpan, height);
            }
        }
    }

    /**
     * Writes the theme's launcher wallpaper stream, if there is one, with the screen size as the
     * suggested dimensions; an IOException is printed and the wallpaper is left as it was.
     */
    private void setDefaultWallpaper() {
    	try {
    		InputStream is = ThemeHelper.getLauncherWallpaperStream();
    		if( is != null) {
    			WallpaperManager wpm = (WallpaperManager) mLauncher.getSystemService(Context.WALLPAPER_SERVICE);
    			int width = mLauncher.getResources().getDisplayMetrics().widthPixels;
    			int height = mLauncher.getResources().getDisplayMetrics().heightPixels;
    			wpm.suggestDesiredDimensions(width,height);
    			wpm.setStream(is);
    			is.close();
    		}	
    	}catch(IOException e) {    		
    		e.printStackTrace();
    	}
    }
    
    /**
     * Back is always consumed here and handed to the 3D scene on the render thread as
     * KEY_EVENT_BACK.
     */
    @Override
    public boolean onBackPressed(Activity act) {
    	 ((Launcher)act).postRunnable(new Runnable(){
			@Override
			public void run() {
		        mDesktop3DListener.handleKeyEvent(null, Root3D.KEY_EVENT_BACK);
			}});  	
        return true;	
    }
    
    /**
     * OK results are handled per request code. A cancel of any of the three widget requests
     * releases the pending id; other cancels are left alone.
     */
    @Override
    public void onActivityResult(Activity act, final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(act, requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Adds the configured widget, then clears the pending state.
            case REQUEST_CREATE_APPWIDGET:
                completeAddAppWidget(data);
                resetPendingAddWidgetInfo();
                break;
            case REQUEST_PICK_APPWIDGET:
            // Pick and bind results continue the same way. When the result has no data, an intent
            // holding the pending id is used instead; with neither, the flow stops.
            case REQUEST_BIND_APPWIDGET: {
                Intent result = null;
                if (mPendingAddWidget.appWidgetId != -1) {
                    result = new Intent();
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mPendingAddWidget.appWidgetId);
                }
                if (data == null) {
                    data = result;
                }
                if (data != null) {
                    addAppWidget(data);
                }
            }
                break;
            // Starts the chosen shortcut creator again for REQUEST_CREATE_SHORTCUT, or an app
            // chooser for the "apps" entry.
            case REQUEST_PICK_SHORTCUT: {
                processShortcut(data, REQUEST_PICK_APPLICATION, REQUEST_CREATE_SHORTCUT);
            }
                break;
            case REQUEST_CREATE_SHORTCUT: {
                completeAddShortcut(data);
            }
            }
        } else if ((requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET
                || requestCode == REQUEST_BIND_APPWIDGET) && resultCode == Activity.RESULT_CANCELED) {
            // On cancel, the id from the result or from the pending state is released unless it is
            // -1 or the weather id 10001, and the pending state is cleared either way.
            Intent result = null;
            if (mPendingAddWidget.appWidgetId != -1) {
                result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mPendingAddWidget.appWidgetId);
            }
            if (data == null) {
                data = result;
            }
            if (data != null) {
                int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if (appWidgetId != -1 && appWidgetId != 10001) {
                    mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
            resetPendingAddWidgetInfo();
        }
    }
    /**
     * Undoes onCreate's registrations; each unregister relies on the receiver having been
     * registered there.
     */
    @Override
    public void onDestroy(Activity act) {
    	super.onDestroy(act);
    	unregisterDialogReceive();
    	unregisterWidgetRefreshReceiver();
    	unregisterThemeRecive();
    	mAppWidgetHost.stopListening();
    }
    
    /**
     * The row id is passed on as the menu item id. dismissDialog throws when the dialog wasn't
     * shown through showDialog; that is caught so the item still runs.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
            	mLauncher.dismissDialog(DIALOG_SHOW_MENU);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            onMyOptionsItemSelected(mLauncher,(int)id);
        }

    }

    
    /**
     * The grid menu's version of the same listener.
     */
    private class MenuClickListener implements MenuLayout.OnMyItemClickListener{
        @Override
        public void onItemClick(View v, long id) {
            try {
            	mLauncher.dismissDialog(DIALOG_SHOW_MENU);
            }catch (Exception e) {
                e.printStackTrace();
            }
            onMyOptionsItemSelected(mLauncher,(int)id);
        }

    }

    
    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * When no listener exists yet, widgets are reported as enabled.
     */
    public boolean widgetEnabled() {
        return mDesktop3DListener != null ? mDesktop3DListener.widgetEnabled() : true;
    }
    
    /**
     * The 3D view built in onCreate, or null before that.
     */
    private View mContentView = null;

    public View getContentView() {
        return mContentView;
    }
    
    /**
     * DIALOG_SHOW_MENU builds a list or grid dialog according to isMenuList; its dismiss listener
     * removes it, so the next showDialog comes back here with a fresh dataset. For any other id, a
     * still-set mDialog is returned; otherwise the adapter's dialog is used and remembered in
     * mDialog.
     */
    @Override
    public Dialog onCreateDialog(Activity act, int id) {
        switch (id) {
        case DIALOG_SHOW_MENU: {
            if (isMenuList) {
                mDialog = getMenuListDialog();
         }
            else {
                mDialog = (Dialog)getMenuGridsDialog();
            }
            
        }
            break;
        default:
            break;
        }
        Dialog dialog = null;
        if (mDialog != null) {
            dialog = mDialog;
        } else {
            dialog = super.onCreateDialog(act,id);
            mDialog = dialog;
        }
        return dialog;
    }
    
	/**
	 * Shows mWorkspaceList, whose contents are read when prepareContent runs.
	 */
	private MenuListDialog getMenuListDialog() {
		MenuListDialog dialog = new MenuListDialog(mLauncher) {
			@Override
			public void prepareContent(MenuListDialog menuDialog) {
				ListView mListView = menuDialog.getListview();
            MenuListViewAdapter menuAdapter = new MenuListViewAdapter(mWorkspaceList);
            mListView.setAdapter(menuAdapter);
            mListView.setOnItemClickListener(new MenuItemClickListener());           	
			}
		};
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            	mLauncher.removeDialog(DIALOG_SHOW_MENU);
                mDialog = null;
            }
        });
        return dialog;
	}
	
    /**
     * Items are copied only while the workspace is showing; in any other state the grid gets an
     * empty list.
     */
    private MenuGridsDialog getMenuGridsDialog() {
        MenuGridsDialog dialog = new MenuGridsDialog(mLauncher) {
            @Override
            public void prepareContent(MenuGridsDialog menuDialog) {
                int menuSize = mWorkspaceList.size();
                if (menuSize > 0) {
                    Log.v("","KPT,prepareContent,menuSize="+menuSize);
                    ArrayList<MenuDataItem> gridMenuItems = new ArrayList<MenuDataItem>();
                    if(mDesktop3DListener.getCurrenShowView() == Root3D.SHOWING_STATE_WORKSPACE)
                    {
	                    for(int i = 0; i < menuSize;i++){
	                    	gridMenuItems.add( mWorkspaceList.get(i));
	                    }
                    }
                    
                    menuDialog.setMenuItems(gridMenuItems);
                    menuDialog.setOnItemClickListener(new MenuClickListener());
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            	mLauncher.removeDialog(DIALOG_SHOW_MENU);
                mDialog = null;
            }
        });
        return dialog;
    }

    /**
     * Rebuilds the menu from WORKSPACERES using columns 0, 2 and 3: scroll icon, title and id.
     * When the stored latest version is greater than the installed one, Launcher.mIsHaveNewVersion
     * is set and the update row gets the new-version badge; -1 means no badge. The flag is only
     * ever set here, never cleared.
     */
    private void createWorkspaceDataset() {
        mWorkspaceList.clear();
        Resources mResources = LauncherApplication.getInstance().getStyleResources();
        MenuDataItem mDataItem = null;
        final int count = WORKSPACERES.length;
        Log.v("","KPT,createWorkspaceDataset,count="+count);
        long version_new = LauncherDataUtil.getApkLastestVersion(mLauncher);
        long version_old = Util.getAppVersion(mLauncher);
        if (version_new - version_old > 0) {
            Launcher.mIsHaveNewVersion = true;
        }
        for (int i = 0; i < count; i++) {
            if(Launcher.mIsHaveNewVersion && WORKSPACERES[i][0] == R.drawable.menu_scroll_update){
                mDataItem = new MenuDataItem(mResources, WORKSPACERES[i][0], WORKSPACERES[i][2], WORKSPACERES[i][3],R.drawable.menu_grid_righttop_new_icon);
                mWorkspaceList.add(mDataItem);
            }else{
                mDataItem = new MenuDataItem(mResources, WORKSPACERES[i][0], WORKSPACERES[i][2], WORKSPACERES[i][3],-1);
                mWorkspaceList.add(mDataItem);
            }
        }
    }
    
    /**
     * A long-pressed Menu key is swallowed. On Menu key release in the workspace or all-apps state
     * with the menu enabled, the dataset is rebuilt and the menu dialog shown; every other event
     * goes to the adapter.
     */
    @Override
    public boolean dispatchKeyEvent(Activity act,KeyEvent event) {
    	Log.v("","KPT,dispatchKeyEvent,event.getKeyCode()="+event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mDesktop3DListener.getCurrenShowView() == Root3D.SHOWING_STATE_WORKSPACE
                    || mDesktop3DListener.getCurrenShowView() == Root3D.SHOWING_STATE_ALLAPPLICATION) {
                if (!mDesktop3DListener.isMenuEnable()) {
                    return super.dispatchKeyEvent(act,event);
                }
                Log.v("","KPT,dispatchKeyEvent,mDesktop3DListener.isMenuEnable()="+mDesktop3DListener.isMenuEnable());
                createWorkspaceDataset();
                mLauncher.showDialog(DIALOG_SHOW_MENU);
                return true;
            }
            else {
                return super.dispatchKeyEvent(act,event);
            }
        } else {
            return super.dispatchKeyEvent(act,event);
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Activity act, Menu menu) {
    }
    
    @Override
    public void onPrepareOptionsMenu(Activity act, Menu menu) {
    }
    
    /**
     * Opens the system activity chooser over everything that answers ACTION_CREATE_SHORTCUT,
     * titled with title, and records the pick as an event.
     */
    private void pickShortcut(int requestCode, String title) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, title);

        mLauncher.startActivityForResult(pickIntent, requestCode);
        LauncherDataEventTime event = new LauncherDataEventTime(3,0,"shortcut",null,Util.getStringFormatDate());
        Util.mArrayList.add(event);
        Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
    }

    /**
     * The picked shortcut creator is started again for its result. Only an entry whose name equals
     * "apps" switches to a chooser over launcher activities under requestCodeApplication.
     */
    private void processShortcut(Intent intent, int requestCodeApplication, int requestCodeShortcut) {
        String applicationName = "apps";
        String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        if (applicationName != null && applicationName.equals(shortcutName)) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);

            mLauncher.startActivityForResult(pickIntent,requestCodeApplication);
        } else {
            mLauncher.startActivityForResult(intent, requestCodeShortcut);
        }
    }
    
    /**
     * The model turns the result intent into a ShortcutInfo; on the render thread the texture
     * atlas is refreshed before the shortcut is added at 0, 0.
     */
    private void completeAddShortcut(Intent data) {
        final ShortcutInfo info =
            LauncherApplication.getInstance().getModel().infoFromShortcutIntent(mLauncher, data);
        mLauncher.postRunnable(new Runnable(){
			@Override
			public void run() {
				PackerUtil.updateTextureAtlas();
		        mDesktop3DListener.addShortcut(info, 0, 0);
			}});
    }
    
    /**
     * A MAIN intent without FLAG_ACTIVITY_BROUGHT_TO_FRONT is handled as the Home key on the
     * render thread; one that only brought the task to the front is ignored.
     */
    @Override
    public void onNewIntent(Activity act,Intent intent) {
    	super.onNewIntent(act,intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            final boolean notFromLauncher = ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if (notFromLauncher) {
                mLauncher.postRunnable(new Runnable(){

					@Override
					public void run() {
						mDesktop3DListener.handleKeyEvent(null, Root3D.KEY_EVENT_HOME);
					}});
            }
        }
    }

    /**
     * Checks that each 3D page has a 2D layout at the same index in mXWorkspace. On the first
     * missing layout or mismatch, all 2D views are removed and re-added in 3D order, and addCell
     * creates any missing layout. For example, if the layout of the page at index 2 sits at index
     * 1, the whole 2D workspace is rebuilt.
     */
    private void updateWorkspace3D() {
        Workspace3D workspace = mDesktop3DListener.getWorkspace3D();
        if (workspace != null) {
            int count = workspace.getChildCount();
            boolean needUpdate = false;
            for (int i = 0; i < count; i++) {
                View3D v = workspace.getChildAt(i);
                if (v instanceof CellLayout3D) {
                    CellLayout cl2d = ((CellLayout3D)v).get2DCellLayout();
                    if (cl2d == null) {
                        mXWorkspace.addCell();
                        needUpdate = true;
                        break;
                    }
                    else if (mXWorkspace.indexOfChild(cl2d) != i) {
                        needUpdate = true;
                        break;
                    }
                }
            }
            
            if (needUpdate) {
                mXWorkspace.removeAllViews();
                for (int i = 0; i < count; i++) {
                    View3D v = workspace.getChildAt(i);
                    if (v instanceof CellLayout3D) {
                        CellLayout3D child = (CellLayout3D)v;
                        CellLayout cl2d = child.get2DCellLayout();
                        if (cl2d == null) {
                            cl2d = mXWorkspace.addCell();
                        }
                        else {
                            mXWorkspace.addView(cl2d);
                        }
                        child.set2DCellLayout(cl2d);
                    }
                } 
            }
        }
    }
    
    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private void registerDialogReceive() {
        if (mLauncher != null) {
            mLauncher.registerReceiver(mDialogReceiver, new IntentFilter(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }
    
    private void unregisterDialogReceive() {
        if (mLauncher != null) {
            mLauncher.unregisterReceiver(mDialogReceiver);
        }
    }
    /**
     * Handles three theme broadcasts: a finished download, a deletion carrying the theme's "id"
     * extra, and a theme change. Each is forwarded to the listener directly inside onReceive.
     */
    private BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
            Log.i("robin","robin = mThemeReceiver"+action);
            if ("com.mellario.theme3d.DownloadComplete".equals(action)) {
                mDesktop3DListener.bindThemeAdded(intent);
            } else if ("com.mellario.theme3d.delete".equals(action)) {
                String id = intent.getStringExtra("id");
                mDesktop3DListener.bindThemeRemoved(id);
            } else if("com.mellario.theme3d.ThemeChanged".equals(action)){
            	mDesktop3DListener.bindThemeChanged(intent);
            }
        }
    };
    
    
    /**
     * The same receiver is registered with three filters; the single unregisterReceiver call in
     * unregisterThemeRecive removes all of them.
     */
    private void registerThemeRecive() {
        if (mLauncher != null) {
            mLauncher.registerReceiver(mThemeReceiver, new IntentFilter(
                    "com.mellario.theme3d.DownloadComplete"));
            mLauncher.registerReceiver(mThemeReceiver, new IntentFilter(
                    "com.mellario.theme3d.delete"));
            mLauncher.registerReceiver(mThemeReceiver, new IntentFilter(
                    "com.mellario.theme3d.ThemeChanged"));
        }
    }
    
    private void unregisterThemeRecive() {
        if (mLauncher != null) {
            mLauncher.unregisterReceiver(mThemeReceiver);
        }
    }
    
    /**
     * Forwards weather notify_refresh broadcasts to the listener's updateWidget; they are ignored
     * while the listener doesn't exist.
     */
    private BroadcastReceiver mWidgetRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDesktop3DListener != null) {
            	mDesktop3DListener.updateWidget(context, intent);
            }
        }
    };

    private void registerWidgetRefreshReceiver() {
        if (mLauncher != null) {
            final IntentFilter filter = new IntentFilter(
                    "mellario.weather.widget.weather.notify_refresh");
            mLauncher.registerReceiver(mWidgetRefreshReceiver, filter);
        }
    }
    
    private void unregisterWidgetRefreshReceiver() {
        if (mLauncher != null) {
            mLauncher.unregisterReceiver(mWidgetRefreshReceiver);
        }
    }
}
