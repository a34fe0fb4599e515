/*
 * Acts as the top drag layer of a 3D launcher desktop. It holds a root workspace group containing
 * the workspace and hotseat, and adds the page manager, preview-menu host, toolbar and any open
 * folder beside it. Child views report actions through onCtrlEvent, which handles drags, app
 * launches, mode switches, preview-menu show and hide, and back and home keys; anything it does
 * not consume goes to the parent. The static sMode records which screen is showing and steers back
 * and home handling. The set* methods must run before events arrive, because the handlers use
 * those members without null checks.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherModel;
import com.mellario.launcher3d.pbc.desktop.folder.MUserFolder;
import com.mellario.launcher3d.pbc.desktop.hotseat.HotSeat3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.Host3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.PVMCache;
import com.mellario.launcher3d.pbc.message.CommonMsg;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.usertools.FakeViewUtils;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.Folder3D;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.drag.DragLayer3D;
import com.mellario.widget.drag.DragSource3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Root3D extends DragLayer3D {

	/**
	 * Action codes for onCtrlEvent, kept in separate thousands ranges (1000s modes, 2000s keys,
	 * 3000s hotseat, 4000s uninstall, 5000s preview menu).
	 */
	public final static int SHOW_DEFAULT = 1000;
	public final static int SHOW_WORKSPACE = 1001;
	public final static int SHOW_ALLAPPLICATION = 1002;
	public final static int SHOW_PAGEMANAGER_ENTER = 1003;
	public final static int SHOW_PAGEMANAGER_LEAVE = 1004;

	/**
	 * Values stored in sMode; they are compared, never combined.
	 */
	public static final int SHOWING_STATE_WORKSPACE = 0x00;
	public static final int SHOWING_STATE_ALLAPPLICATION = 0x01;
	public static final int SHOWING_STATE_PAGEMANAGER = 0x02;
	public static final int SHOWING_STATE_OPENFOLDER = 0x03;

	public final static int KEY_EVENT_DEFAULT = 2000;
	public final static int KEY_EVENT_BACK = 2001;
	public final static int KEY_EVENT_HOME = 2002;
	public final static int KEY_EVENT_MENU = 2003;

	public final static int HOTSEAT_DEFAULT = 3000;
	public final static int HOTSEAT_SWAPVIEW = HOTSEAT_DEFAULT + 1;
	public final static int HOTSEAT_SWAPVIEW_REVERSE = HOTSEAT_DEFAULT + 2;// reverse
	public final static int HOTSEAT_REMOVE_SWAPVIEW = HOTSEAT_DEFAULT + 3;

	public final static int MSG_UNINSTALL_DEFAULT = 4000;
	public final static int MSG_UNINSTALL_SHOW = MSG_UNINSTALL_DEFAULT + 1;

	public final static int MSG_PREVIEWMENU_DEFAULT = 5000;
	public final static int MSG_PREVIEWMENU_SHOW = MSG_PREVIEWMENU_DEFAULT + 100;
	public final static int MSG_PREVIEWMENU_SHOW_THE = MSG_PREVIEWMENU_DEFAULT + 101;
	public final static int MSG_PREVIEWMENU_SHOW_WAL = MSG_PREVIEWMENU_DEFAULT + 102;
	public final static int MSG_PREVIEWMENU_SHOW_EFF = MSG_PREVIEWMENU_DEFAULT + 103;
	public final static int MSG_PREVIEWMENU_SHOW_STY = MSG_PREVIEWMENU_DEFAULT + 104;
	public final static int MSG_PREVIEWMENU_HIDE = MSG_PREVIEWMENU_DEFAULT + 200;
	public final static int MSG_PREVIEWMENU_SHOW_STUB = MSG_PREVIEWMENU_DEFAULT + 300;
	public final static int MSG_PREVIEWMENU_HIDE_STUB = MSG_PREVIEWMENU_DEFAULT + 400;
	public final static int MSG_PREVIEWMENU_SHOW_STUB_2 = MSG_PREVIEWMENU_DEFAULT + 500;
	public final static int MSG_PREVIEWMENU_HIDE_STUB_2 = MSG_PREVIEWMENU_DEFAULT + 600;
	/**
	 * Static, so it is shared by every instance; written by the mode cases of onCtrlEvent,
	 * openFolder, closeOpenFolder and handleKeyEventBack.
	 */
	public static int sMode = SHOWING_STATE_WORKSPACE;

	private final String TAG = "root";

	/**
	 * Guards handlePreviewMenuShow and handlePreviewMenuHide so repeated messages do nothing; it
	 * also changes drag scaling, where a folder opens, how the toolbar hides and isMenuEnable.
	 */
	private boolean mShowingPreviewMenu = false;

	/**
	 * Assigned at the end of the constructor, so getInstance returns null before the first Root3D
	 * exists and the latest one afterwards.
	 */
	private static Root3D sInstance = null;

	private Host3D mHost;
	private WorkspacePageManagerPageView3D mPageManager;
	private HotSeat3D mHotSeat;
	private Workspace3D mWorkspace;
	private Toolbar mToolbar = null;
	private Folder3D mFolder3d = null;

	/**
	 * Target scale last passed to scaleWorkspace; stored at once, before the tween ends, so
	 * startDrag and the preview layout read the final value.
	 */
	private float mWorkspaceScaleX = 1.0f;
	private float mWorkspaceScaleY = 1.0f;
	/**
	 * Factor by which a dragged icon is enlarged when the preview menu is not showing.
	 */
	public static final float SCALE_X = 1.2f;
	public static final float SCALE_Y = 1.2f;

	public static final float WORKSPACE_S3_STYLE_SCALE_FATOR = 0.8f;
	public static final float WORKSPACE_S3_STYLE_SCALE_DURATION = 0.2f;

	/**
	 * Icon whose click last launched an activity; resume clears its pressed look and drops the
	 * reference.
	 */
	private IconView3D mPressedIcon;

	//color the view when touch folder
	private View3D mFolderIconTmp = null;

	/**
	 * Set lazily to the launcher's main handler on the first animated folder open; the three
	 * runnables are kept so closeOpenFolder can cancel any still pending.
	 */
	private Handler mFolderHandler = null ;
	private Runnable mRunnableAlpha = null ;
	private Runnable mRunnableScale = null ;
	private Runnable mRunnableOpen = null ;

	/** whether or not need refresh desktop data which is about desktop page **/
	private boolean mMemoryCleanRefreshFlag = false;
	
	
	private boolean mMemoryCleanRefreshWithoutStopAnimation = false;
	
	/**
	 * Holds the workspace and hotseat so they scale together during folder open and close; the
	 * page manager, host, toolbar and folders are added to the root directly and are not scaled
	 * with it.
	 */
	private ViewGroup3D mRootWorkSpace;
	
	public void setMemoryCleanRefreshFlag(boolean flag)
	{
		mMemoryCleanRefreshFlag = flag;
	}
	
	public boolean getMemoryCleanRefreshFlag()
	{
		return mMemoryCleanRefreshFlag;
	}
	
	/*
	 * when start memory cleaned,the desktop dont't need stop animation.
	 */
	 public void setMemoryCleanRefreshFlagWidthOutStopAnimation(boolean flag){
		 mMemoryCleanRefreshWithoutStopAnimation = flag;
	 }
	 
	 public boolean getMemoryCleanRefreshFlagWidthOutStopAnimation(){
		 return mMemoryCleanRefreshWithoutStopAnimation;
	 }

	/**
	 * Maps component names to labels; isFakeComponent treats any component with a non-empty label
	 * as fake.
	 */
	private final HashMap<ComponentName, String> mFakeComponent = new HashMap<ComponentName, String>();
	
	/**
	 * The fake components are registered first, then the root workspace group is attached, and the
	 * monochrome shader is compiled from internal assets, which needs a live GL context.
	 */
	public Root3D(String _name, DragLayer3D.Config config) {
		super(_name, config);
		initialize();
		mRootWorkSpace = new ViewGroup3D("root workspace");
		mRootWorkSpace.setTransformEnable(true);
		addView(mRootWorkSpace);
		mShaderMonochrome = new ShaderProgram(
				Gdx.files.internal(shaderMonochromeVertex),
				Gdx.files.internal(shaderMonochromeFragment));
		sInstance = this;
	}

	private void initialize() {
		//memory clean
		ComponentName cmp = new ComponentName("com.mellario.launcher3d.pbc.style.miui",
		"com.mellario.launcher3d.pbc.usertools.MemoryClean");
		mFakeComponent.put(cmp, "Memoryclean");
	}

	public boolean isFakeComponent(ComponentName cn)
	{
		// An unknown or null name yields a null label, which TextUtils.isEmpty treats as empty, so
		// the result is false.
		String keyvalue = mFakeComponent.get(cn);
		return !TextUtils.isEmpty(keyvalue);
	}

	public final static String shaderMonochromeVertex = "shaders/monochrome.vs";
	public final static String shaderMonochromeFragment = "shaders/monochrome.fs";
	private ShaderProgram mShaderMonochrome = null ;
	
	public ShaderProgram getShader()
	{
		return mShaderMonochrome;
	}

	public static Root3D getInstance(){
		return sInstance ;
	}
	
	public Workspace3D getWorkspace3D() {
		return mWorkspace;
	}

	/**
	 * swap view from one parent to another parent
	 * 
	 * @param viewFlyOut
	 *            from this view
	 */
	private void swapView(View3D viewFlyOut, boolean reverse) {
		// processing only when drag icon
		if (viewFlyOut instanceof IconView3D && !reverse) {
			// Only IconView3D drops that are not reversed are handled; other views and reverse
			// swaps do nothing.
			ItemInfo info = ((IconView3D) viewFlyOut).getItemInfo();
			// remove oldview from parent and set into root3d, then fly to new location direct
			if (info.container != -100L) {
				DragSource3D dragSource = Root3D.getInstance()
						.getDragSource3D();
				if (dragSource instanceof Folder3D) {
					Folder3D folder = (Folder3D) dragSource;
					if (folder.getFolderInfo().contents.size() > 0) {
						// item info process
						info.screen = folder.getFolderInfo().contents.size();
						folder.getFolderInfo().add((ShortcutInfo) info);
					} else {
						// item info process
						info.screen = folder.getFolderInfo().screen;
						info.cellX = folder.getFolderInfo().cellX;
						info.cellY = folder.getFolderInfo().cellY;
						CellLayout3D cl = mWorkspace.getCurrentCellLayout();
						Vector2 vector = new Vector2();
						((IconView3D) viewFlyOut).setCellInfo(com.mellario.launcher3d.pbc.model.Config.sDesktopCellInfo);
						((IconView3D) viewFlyOut).setTitleWithItemInfo(
								-100, info);
						// cellToPoint gives the cell's position in the current cell layout, which
						// is then mapped into root coordinates. The offset adds whole page widths:
						// screen 2 with page 0 showing and width 720 adds 1440, so the icon lands
						// two pages to the right.
						cl.cellToPoint(viewFlyOut, info.cellX, info.cellY,
								info.spanX, info.spanY, vector);
						mWorkspace.localToParentCoordinates(vector);
						viewFlyOut.setOrigin(0, 0);
						addView(viewFlyOut);
						float offset = (info.screen - mWorkspace
								.getCurrentPage()) * mWorkspace.getWidth();
						Tween tween = viewFlyOut.obtainTween(View3D.TA.POS_XYZ,
								Cubic.OUT, 0.5f, vector.x + offset, vector.y,
								getZ());
						viewFlyOut.startTween(tween);
					}
				}
			} else {
				// item info process
				CellLayout3D cl = mWorkspace.getCurrentCellLayout();
				Vector2 vector = new Vector2();
				((IconView3D) viewFlyOut).setCellInfo(com.mellario.launcher3d.pbc.model.Config.sDesktopCellInfo);
				((IconView3D) viewFlyOut).setTitleWithItemInfo(-100,
						info);
				cl.cellToPoint(viewFlyOut, info.cellX, info.cellY, info.spanX,
						info.spanY, vector);
				mWorkspace.localToParentCoordinates(vector);
				viewFlyOut.setOrigin(0, 0);
				addView(viewFlyOut);
				float offset = (info.screen - mWorkspace.getCurrentPage())
						* mWorkspace.getWidth();
				Tween tween = viewFlyOut.obtainTween(View3D.TA.POS_XYZ,
						Cubic.OUT, 0.5f, vector.x + offset, vector.y, getZ());
				viewFlyOut.startTween(tween);
			}
		}
	}

	public void resume() {
		// Clears the highlight left on the launching icon so it does not stay pressed when the
		// desktop resumes.
		if (mPressedIcon != null) {
			mPressedIcon.resetPressedState();
			mPressedIcon = null;
		}
	}

	@Override
	public boolean onCtrlEvent(View3D view3D, int action) {
		// Cases that return true consume the action. Cases that break fall through to the parent
		// forwarding at the end of the method.
		switch (action) {
		// drag finished
		case DragSource3D.MSG_DRAG_END:
			// The toolbar is hidden on every drag end, while drag-view cleanup runs only when this
			// layer is visible.
			if (isVisible()) {
				cleanDragView();
				setDraging(false);
				setEnabled(false);
			}
			hideToolbar(false);
			break;
		// drag started
		case DragSource3D.MSG_START_DRAG:
			if (view3D instanceof DragSource3D) {
				// For these four sources the toolbar appears, with the dismiss-folder option only
				// when the first dragged view is a folder icon; get(0) needs a non-empty drag
				// list.
				if (view3D instanceof Workspace3D
						|| view3D instanceof HotSeat3D
						|| view3D instanceof Folder3D
						|| view3D instanceof Host3D) {
					DragSource3D dragsource2 = (DragSource3D) view3D;
					View3D dragview = dragsource2.getDragList().get(0);
					if (dragview instanceof FolderIcon3D) {
						showToolbar(true);
					} else {
						showToolbar(false);
					}
				}

				DragSource3D dragsource = (DragSource3D) view3D;
				// The drag starts only when the source's tag holds the touch point as a Vector2;
				// otherwise just the toolbar change happens.
				if (dragsource.getTag() instanceof Vector2) {
					Vector2 vector = (Vector2) dragsource.getTag();
					startDrag(dragsource, vector.x, vector.y);
				}
			} else {
				ULog.e(
						TAG,
						"Error happened: can not send DragSource3D.MSG_START_DRAG msg from a view "
								+ "which not implements DragSource3D");
			}

			return true;
		// create shortcut popup dialog
		case CommonMsg.EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT:
			Log.v("", "WLJ,Root3D,onCtrlEvent,EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT");
			// The view's tag supplies the popup position; any other tag sends (0, 0).
			Object tag = view3D.getTag();
			if(tag instanceof Vector2){
				Vector2 vec = (Vector2)tag;
				SendMsgToAndroid.sendCreatePopDialogCreateShortMsg((int) vec.x, (int) vec.y) ;
			}else {
				SendMsgToAndroid.sendCreatePopDialogCreateShortMsg(0, 0) ;				
			}
			return true;
		// click on an icon
		case CommonMsg.EVENT_START_ACTIVITY_BY_ITEMINFO:
			// Tested before the IconView3D case so folder icons open their folder instead of
			// launching anything.
			if (view3D instanceof FolderIcon3D) {
				openFolder(view3D);
				return true;
			}
			if (view3D instanceof IconView3D) {
				mPressedIcon = (IconView3D) view3D;
				ItemInfo info = ((IconView3D) view3D).getItemInfo();
				// For items of type 1 the intent gets the icon's on-screen rectangle. The point
				// (0, height) is taken to parent and then screen coordinates, and the Rect spans
				// the view's width and height from there.
				if (info instanceof ShortcutInfo && info.itemType == 1) {
					// hand the icon's screen bounds to the launched activity
					Intent intent = ((ShortcutInfo) info).intent;
					Vector2 v2 = new Vector2(0, view3D.getHeight());
					view3D.toParentCoordinates(v2);
					view3D.getWindow().stageToScreenCoordinates(v2);
					Rect r = new Rect((int) v2.x, (int) v2.y, (int) (v2.x + view3D.getWidth()),
							(int) (v2.y + view3D.getHeight()));
					Log.i(TAG, "bounds is " + r);
					intent.setSourceBounds(r);
				}
				// FakeViewUtils gets the click first; the activity starts only when it reports the
				// click as not handled.
				if (!FakeViewUtils.handleonClick(view3D)) {
					SendMsgToAndroid.startActivity(info);
				}
				return true;
			}
			break;
		// start the intent held in the view's tag
		case CommonMsg.EVENT_START_ACTIVITY_BY_INTENT: {
			// For icon views the tag's Intent is launched only if FakeViewUtils declines the
			// click; otherwise, or when the tag is no Intent, the action goes on to the parent.
			// Other views launch their tag's Intent directly.
			if (view3D instanceof IconView3D) {
				if (!FakeViewUtils.handleonClick(view3D)) {
					Object obj = view3D.getTag();
					if (obj instanceof Intent) {
						Intent intent = (Intent) obj;
						SendMsgToAndroid.startActivity(intent);
						return true;
					}
				}
				break;
			}
			Object obj = view3D.getTag();
			if (obj instanceof Intent) {
				Intent intent = (Intent) obj;
				SendMsgToAndroid.startActivity(intent);
				return true;
			}
			break;
		}
		// create shortcut
		case CommonMsg.EVENT_PICK_SYSTEM_SHORTCUT:
			SendMsgToAndroid.sendCreateShortcutMsg(0, 0);
			return true;
		// The handler runs before sMode changes; none of these handlers read sMode.
		case SHOW_WORKSPACE:
			handleShowWorkspace();
			sMode = SHOWING_STATE_WORKSPACE;
			return true;
		case SHOW_ALLAPPLICATION:
			handleShowAllApplication();
			sMode = SHOWING_STATE_ALLAPPLICATION;
			return true;
		case SHOW_PAGEMANAGER_ENTER:
			handlePageManagerEnter();
			sMode = SHOWING_STATE_PAGEMANAGER;
			return true;
		case SHOW_PAGEMANAGER_LEAVE:
			handlePageManagerLeave();
			sMode = SHOWING_STATE_WORKSPACE;
			return true;
		// Back and home share one handler; the action code lets home also snap to the home page.
		case KEY_EVENT_BACK:
			handleKeyEventBack(KEY_EVENT_BACK);
			return true;
		case KEY_EVENT_HOME:
			handleKeyEventBack(KEY_EVENT_HOME);
			return true;
		case MSG_UNINSTALL_SHOW:
			handleShowUninstall();
			return true;
		// Breaks rather than returns, so the parent also receives the swap.
		// HOTSEAT_SWAPVIEW_REVERSE, HOTSEAT_REMOVE_SWAPVIEW and KEY_EVENT_MENU have no case here
		// and go straight to the parent.
		case HOTSEAT_SWAPVIEW:
			// hotseat view fly to desktop;
			swapView(view3D, false);
			break;

		// All five show codes share one handler; the code is passed on as the host's initial mode.
		case MSG_PREVIEWMENU_SHOW:
		case MSG_PREVIEWMENU_SHOW_THE:
		case MSG_PREVIEWMENU_SHOW_WAL:
		case MSG_PREVIEWMENU_SHOW_EFF:
		case MSG_PREVIEWMENU_SHOW_STY:
			handlePreviewMenuShow(action);
			return true;
		case MSG_PREVIEWMENU_HIDE:
			handlePreviewMenuHide();
			return true;
		case MSG_PREVIEWMENU_SHOW_STUB:
			handlePreviewMenuShowStub(action);
			return true;
		case MSG_PREVIEWMENU_HIDE_STUB:
			handlePreviewMenuHideStub(action);
			return true;
		case MSG_PREVIEWMENU_SHOW_STUB_2:
			handlePreviewMenuShowStub(action);
			return true;
		case MSG_PREVIEWMENU_HIDE_STUB_2:
			handlePreviewMenuHideStub(action);
			return true;
		}
		// Unconsumed actions go up the parent chain; at the top they return false.
		return (getParent() != null) ? getParent().onCtrlEvent(view3D, action)
				: false;
	}

	// 显示preview菜单
	private void handlePreviewMenuShow(int action) {
		// Runs only when the menu is hidden. scaleWorkspaceForPreview stores the new scale at
		// once, so the height below already uses the shrunken cell layout.
		if (mShowingPreviewMenu == false) {
			mHotSeat.hideWithAnimation();
			mHost.setInitMode(action);
			mHost.showWithAnimation();
			mShowingPreviewMenu = true;
			scaleWorkspaceForPreview();

			// indy is the space left under the toolbar and the scaled cell layout. With workspace
			// 1280, toolbar 100, background 1000 and scale 0.7, it is 480. If host 300 and
			// indicator 40 leave a surplus of 140, half is removed, giving 410. Without surplus it
			// is clamped to the host height.
			float indy = mWorkspace.getHeight() - mToolbar.getHeight() - mWorkspace.getCellLayoutBgHight()*mWorkspaceScaleY;
			if(indy>mHost.getHeight()){
				if(indy - mHost.getHeight() - mWorkspace.getIndicator().getHeight()>0){
					indy -= (indy - mHost.getHeight() - mWorkspace.getIndicator().getHeight())/2 ;
				}else{
					indy = mHost.getHeight();
				}
			}else{
				indy = mHost.getHeight();
			}
			
			// The second value is a quarter of the width freed by scaling: 720 × (1 − 0.7) / 4 =
			// 54.
			mWorkspace.setPreviewState(mShowingPreviewMenu, indy,
					(int) (mWorkspace.getWidth() * (1 - mWorkspaceScaleX) / 4));
			setBackground(PVMCache.getPreviewMenuWorkspaceBackground());

			// Full screen stays on while the preview shows; handlePreviewMenuHide turns it off.
			SendMsgToAndroid.setFullScreen(1);
		}
	}

	// 隐藏preview菜单
	private void handlePreviewMenuHide() {
		// Runs only when the menu is showing. The effect type is reloaded from Settings, and the
		// origin is reset to the root's center before scaling back to 1, so the zoom pivots about
		// the middle.
		if (mShowingPreviewMenu == true) {
			setBackground(null);
			mHotSeat.showWithAnimation();
			mHost.hideWithAnimation();
			mShowingPreviewMenu = false;
			mWorkspace.setPreviewState(mShowingPreviewMenu, mHost.getHeight(),
					0);
			mWorkspace.setEffectType(Settings.getDesktopEffect());
			mToolbar.setShowDismissFolder(false);
			mToolbar.hideWithAnimation();
			mWorkspace.setOrigin(this.getWidth() / 2.0f,
					this.getHeight() / 2.0f);
			SendMsgToAndroid.setFullScreen(0);
			scaleWorkspace(1.0f, 1.0f);
		}
	}

	/**
	 * The action code is ignored; the stub messages only recompute the preview scale.
	 */
	private void handlePreviewMenuShowStub(int action) {
		scaleWorkspaceForPreview();
	}

	private void handlePreviewMenuHideStub(int action) {
		scaleWorkspaceForPreview();
	}

	@Override
	public void startDrag(DragSource3D dragSource, float x, float y) {
		ArrayList<View3D> draglist = dragSource.getDragList();
		// Views dragged from the host keep their size and place.
		if (!(dragSource instanceof Host3D)) {
			if (mShowingPreviewMenu) {
				// In preview mode each view ends at scale 1, moved by half its size times (scale −
				// 1): width 100 at scale 0.7 moves x by −15.
				for (View3D v : draglist) {
					float oldx = v.getX();
					float oldy = v.getY();
					v.setOrigin(0, 0);
					v.setScale(mWorkspaceScaleX, mWorkspaceScaleY);
					v.setX(oldx + v.getWidth() * (mWorkspaceScaleX - 1) / 2);
					v.setY(oldy + v.getHeight() * (mWorkspaceScaleY - 1) / 2);
					v.setScale(1.0f, 1.0f);
				}
			} else {
				for (View3D v : draglist) {
					float oldx = v.getX();
					float oldy = v.getY();
					if (v instanceof IconView3D) {
						// The icon is scaled by 1.2 about its corner and moved back by a tenth of
						// its size, width 100 moving x by −10, so it grows around its center.
						v.setOrigin(0, 0);
						v.setScale(SCALE_X, SCALE_Y);
						v.setX(oldx - v.getWidth() * (SCALE_X - 1) / 2);
						v.setY(oldy - v.getHeight() * (SCALE_Y - 1) / 2);
					}
				}
			}
		}
		// The base layer starts the drag only after the views have been repositioned.
		super.startDrag(dragSource, x, y);
	}

	private void resetRootWorkspace()
	{
		mRootWorkSpace.clearTween();
		mRootWorkSpace.setScale(1.0f, 1.0f);
	}
	
	private void scaleRootWorkspace(boolean small)
	{
		mRootWorkSpace.clearTween();
		Tween tween;
		// When small is true the group jumps to 0.2, fully opaque, and grows to 1 in 0.2 s, as
		// used on folder close. When it is false it shrinks from 1 to 0.2, as scheduled after a
		// folder opens.
		if(small)
		{
			mRootWorkSpace.getColor().a = 1.0f ;
			mRootWorkSpace.setScale(0.2f,0.2f);
			tween = mRootWorkSpace.obtainTween(View3D.TA.SCALE_XYZ, Cubic.OUT, 0.2f, 1.0f, 1.0f,1.0f);
		}
		else
		{
			mRootWorkSpace.setScale(1.0f,1.0f);
			tween = mRootWorkSpace.obtainTween(View3D.TA.SCALE_XYZ, Cubic.OUT, 0.2f, 0.2f, 0.2f,1.0f);
		}
		mRootWorkSpace.startTween(tween);
	}

	private void openFolder(View3D view3D) {
		Log.v("", "WLJ,openFolder,in");
		mFolderIconTmp = null;
		ItemInfo info = ((IconView3D)view3D).getItemInfo();
		// Only one folder exists at a time; any previous one is disposed before a new one is
		// built.
		if(mFolder3d != null){
			mFolder3d.dispose();
			mFolder3d = null;
		}
		// In preview mode the folder goes inside the scaled workspace, sized to the cell layout
		// plus the editing paddings, and the current cell layout is hidden until closeOpenFolder
		// shows it again.
		if (mShowingPreviewMenu) {
			mFolder3d = new MUserFolder("folder",1, mWorkspace);
			mFolder3d.setTransformEnable(true);

			mFolder3d.setBounds(mWorkspace.getCellLayoutStartX(), mWorkspace.getCellLayoutStartY(),
					mWorkspace.getCellLayoutWidht()+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenRightPadding+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenLeftPadding, 
					mWorkspace.getCellLayoutHeight()+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenTopPadding+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenBottomPadding);
			mWorkspace.addView(mFolder3d);
			mWorkspace.hideCurrentCellLayout();
		} else {
			mFolder3d = new MUserFolder("folder", mWorkspace);
			addView(mFolder3d);
		}
		mFolder3d.setFolderIcon(view3D);
		mFolder3d.setFolderInfo((FolderInfo) info);
		// A click on the folder closes it with animation. Registering it as a drop target lets
		// items be dropped into it until closeOpenFolder removes it.
		mFolder3d.setOnClickListener(new View3D.OnClickListener(){
			@Override
			public void onClick(View3D v, float x, float y) {
				closeOpenFolder(true);
			}
		});
		this.addDropTarget(mFolder3d);
		mFolderIconTmp = null ;
		// The delays set the order: the workspace group shrinks at 200 ms, the icon fades at 205
		// ms, and the folder opens and shows at 210 ms. The icon is recorded so closeOpenFolder
		// can reset its color to white.
		if(!mShowingPreviewMenu)
		{
			mFolderIconTmp = view3D;
			final View3D tmp = view3D;

			mRunnableAlpha = new Runnable() {
				@Override
				public void run() {
					Tween tween = tmp.obtainTween(View3D.TA.OPACITY, Cubic.OUT, 0.2f, 0.0f);
					tmp.startTween(tween);
				}
			};

			if(mFolderHandler == null)
				mFolderHandler = Launcher.getMainHandler() ;
			mFolderHandler.postDelayed(mRunnableAlpha,205);
			
			mRunnableScale = new Runnable() {
				@Override
				public void run() {
					scaleRootWorkspace(false);
				}
			};
			mFolderHandler.postDelayed(mRunnableScale,200);

			// The runnable captures this folder, so a later reassignment of mFolder3d does not
			// change which folder it opens.
			final Folder3D fi = mFolder3d ;
			fi.hide();
			mRunnableOpen = new Runnable() {
				@Override
				public void run() {
					fi.openFolder(true);
					fi.show();
				}
			};
			mFolderHandler.postDelayed(mRunnableOpen,210);

		}
		else
		{
			mFolder3d.openFolder(false);
		}
		// sMode is set last; back and home then route to closeOpenFolder.
		sMode = SHOWING_STATE_OPENFOLDER ;
	}
	//the desk root UserFolder rename
	public void RenameUserFolder(String text){
		((MUserFolder) mFolder3d).RenameFolder(text);
	}

	/**
	 * The workspace joins the scaled root group; the cast requires a Workspace3D.
	 */
	public void setWorkspace(View3D workspace3d) {
		mWorkspace = (Workspace3D) workspace3d;
		mRootWorkSpace.addView(workspace3d);
		mWorkspace.onDegreeChanged();
	}

	/**
	 * The page manager starts hidden and sits directly on the root, outside the scaled group.
	 */
	public void setWorkspacePageManager(View3D workspacePageManagerPageView3D) {
		mPageManager = (WorkspacePageManagerPageView3D) workspacePageManagerPageView3D;
		mPageManager.hide();
		addView(workspacePageManagerPageView3D);
	}

	public void setHost(Host3D host) {
		mHost = host;
		addView(mHost);
	}

	public void setHotSeat(HotSeat3D hotSeat) {
		mHotSeat = hotSeat;
		mRootWorkSpace.addView(mHotSeat);
	}

	public void setToolBar(Toolbar toolbar) {
		mToolbar = toolbar;
		addView(mToolbar);

	}

	/*
	 * this mode only deal with state transition and have no those animations or
	 * effects if state transition to home from menu or going back.,
	 * simultaneously show animations
	 */

	private void handleShowWorkspace() {
		mHotSeat.show();
		mWorkspace.show();
	}

	private void handleShowAllApplication() {
		mHotSeat.hide();
		mWorkspace.hide();
	}

	private void handlePageManagerEnter() {
		// The workspace's page views are handed to the page manager, which is cleared first and
		// opens at the workspace's current page.
		mHotSeat.hide();
		mWorkspace.hide();
		mPageManager.show();
		mPageManager.clear();
		int index = mWorkspace.getCurrentPageIndex();
		List<View3D> list = mWorkspace.getTransDatas();
		mPageManager.setTransDatas(list);
		mPageManager.showWithAnimation(index);
	}

	private void handlePageManagerLeave() {
		// Reverses the hand-off: the pages go back to the workspace, which shows the page last
		// selected in the manager.
		mHotSeat.show();
		mWorkspace.show();
		mPageManager.hide();
		int index = mPageManager.getCurrentPageIndex();

		List<View3D> list = mPageManager.getTransDatas();
		mWorkspace.setTransDatas(list);
		mWorkspace.showWithAnimation(index);
	}

	private void handleKeyEventBack(int action) {
		boolean handled = false;
	
		// With a folder open, back or home only closes it; closeOpenFolder resets sMode itself and
		// the preview menu is left as it is.
		if (sMode == SHOWING_STATE_OPENFOLDER) {
			closeOpenFolder(true);
		} else if (!handled) {
			switch (sMode) {
			case SHOWING_STATE_ALLAPPLICATION:
				handleShowWorkspace();
				break;
			case SHOWING_STATE_PAGEMANAGER:
				handlePageManagerLeave();
				break;
			case SHOWING_STATE_WORKSPACE:
				// Home snaps to the home page only on the plain workspace, not while the preview
				// menu shows.
				if (action == KEY_EVENT_HOME&&!mShowingPreviewMenu) {
					mWorkspace.snapToHomePage();
				}
				break;
			}
			
			sMode = SHOWING_STATE_WORKSPACE;
			// While the preview is showing, the host gets the key first with a null view; if it
			// declines, the menu is hidden.
			if(mShowingPreviewMenu){
				boolean _Handled = mHost.onCtrlEvent((View3D) null, action);
				if (!_Handled) {
				
					onCtrlEvent(null, Root3D.MSG_PREVIEWMENU_HIDE);
				}
			}
			Log.v("", "WLJ,effectID=" + mWorkspace.getEffectType());

		}
	}

	private void handleShowUninstall() {
	}

	private void scaleWorkspaceForPreview() {
		// Available height is the workspace minus host and indicator. Example: 1280 − 300 − 40 =
		// 940, over a cell layout of 1000 plus 60 padding gives 0.887. Width allows 720 × 0.88 /
		// 680 ≈ 0.932. The smaller value, 0.887, is used so the page fits both ways.
		float h = mWorkspace.getHeight() - mHost.getHeight() - mWorkspace.indicatorHeight();
		
		float scale = h / (mWorkspace.getCellLayoutHeight() + com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenTopPadding+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenBottomPadding);
		float wscale = mWorkspace.getWidth() * 0.88f / mWorkspace.getCellLayoutWidht();
		float minscal = Math.min(scale, wscale);
		// The pivot sits at the horizontal center and vertically above the host, three indicator
		// heights and half the scaled height, plus the editing paddings.
		mWorkspace.setOrigin(mWorkspace.getWidth() / 2.0f, mHost.getHeight() + 3*mWorkspace.indicatorHeight()
				+ mWorkspace.getHeight() * minscal / 2+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenTopPadding+com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sEditingScreenBottomPadding);

		scaleWorkspace(minscal, minscal);
	}

	private void scaleWorkspace(float scaleX, float scaleY) {
		mWorkspace.clearTween();
		// The target is stored before the tween runs so other methods read the final scale at
		// once.
		mWorkspaceScaleX = scaleX;
		mWorkspaceScaleY = scaleY;

		Tween tween = mWorkspace.obtainTween(View3D.TA.SCALE_XYZ, Cubic.OUT, 0.2f,
				scaleX, scaleY, 1.0f);
		tween.setCallbackTriggers(65535);
		tween.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// Event type 512 snaps the workspace to the stored target scale; every other event
				// goes to the workspace's own onEvent.
				if (type == 512) {
					mWorkspace.setScaleX(mWorkspaceScaleX);
					mWorkspace.setScaleY(mWorkspaceScaleY);
				} else {
					mWorkspace.onEvent(type, source);
				}
			}
		});
		mWorkspace.startTween(tween);
	}

	public static void addOrMoveDB(ItemInfo item, int container) {
		// Stores the item under the given container at the screen and cell it already holds.
		LauncherModel.addOrMoveItemInDatabase(LauncherApplication.getInstance(),
				item, container, item.screen, item.cellX, item.cellY);
	}

	public static void updateItemInDB(ItemInfo item) {
		LauncherModel.updateItemInDatabase(LauncherApplication.getInstance(),item);
	}

	/**
	 * Move an item in the DB to a new <code>container</code>, <code>screen</code>,
	 * <code>cellX</code> and <code>cellY</code>
	 */
	public static void addOrMoveItemInDatabase(ItemInfo item, long container, int screen, int cellX, int cellY) {
		LauncherModel.addOrMoveItemInDatabase(LauncherApplication.getInstance(), item, container, screen,
				cellX, cellY);
	}

	public static void updateFolderItemInDataBase(FolderInfo folderInfo) {
		// Each content item is first pointed at the folder's id, then written back.
		for (int i = 0; i < folderInfo.contents.size(); i++) {
			ItemInfo item = folderInfo.contents.get(i);
			item.container = folderInfo.id;
			LauncherModel.updateItemInDatabase(LauncherApplication.getInstance(),
					item);
		}
	}

	public int getCurrentPage() {
		return mWorkspace.getCurrentPage();
	}

	public void addViewToScreen(View3D v, int screen, int cellX, int cellY) {
		// The screen index is used as a child index of the workspace; a missing child makes this a
		// no-op.
		CellLayout3D cl = (CellLayout3D) mWorkspace.getChildAt(screen);
		if (cl != null) {
			cl.addView(v, cellX, cellY);
		}

	}

	private void showToolbar(boolean showdismissfolder) {
		// The workspace is marked as dragging while the toolbar shows, and full screen is turned
		// on.
		mWorkspace.setDraging(true);
		mToolbar.setShowDismissFolder(showdismissfolder);
		mToolbar.setShowMessage(false);
		mToolbar.showWithAnimation();
		SendMsgToAndroid.setFullScreen(1);
	}

	private void hideToolbar(boolean isDeleted) {
		mWorkspace.setDraging(false);
		// Outside the preview, full screen is turned off again; in the preview it stays on and the
		// toolbar's message is shown.
		if (!mShowingPreviewMenu) {
			mToolbar.setShowDismissFolder(false);
			mToolbar.hideWithAnimation();
			SendMsgToAndroid.setFullScreen(0);
		} else {
			mToolbar.setShowMessage(true);
			mToolbar.setShowDismissFolder(false);
			mToolbar.hideWithAnimation();
		}
	}

	public static void deleteFromDB(ItemInfo itemInfo) {
		LauncherModel.deleteItemFromDatabase(
				LauncherApplication.getInstance(), itemInfo);
	}

	public int getSMode() {
		return sMode;
	}

	public boolean isMenuEnable() {
		// The menu is disabled while the preview menu is showing.
		return !mShowingPreviewMenu;
	}

	@Override
	protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean t) {
		super.dispatchDraw(batch, parentAlpha, t);
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean t) {
		super.onDraw(batch, parentAlpha, t);
	}

	/**
	 * Create a new desktop folder holding the given item
	 * @param itemInfo1
	 */
	public void newFolderIcon(ItemInfo itemInfo1) {
		// The folder takes the item's screen and cell. The item is stored under folderInfo.id as
		// index 0 and keeps its cellX and cellY.
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.screen = itemInfo1.screen;
		folderInfo.cellX = itemInfo1.cellX;
		folderInfo.cellY = itemInfo1.cellY;
		String defname = LauncherApplication.getInstance().getStyleResources()
				.getString(R.string.newfolder);
		folderInfo.setTitle(defname);

		folderInfo.add((ShortcutInfo)itemInfo1);
		addOrMoveDB(folderInfo, -100);
		addOrMoveItemInDatabase(itemInfo1,folderInfo.id, 0, itemInfo1.cellX, itemInfo1.cellY);
		if(mWorkspace != null){
			mWorkspace.bindItem(folderInfo);
		}
	}

	public void newFolderIcon(ItemInfo itemInfo1, ItemInfo itemInfo2) {
		// The folder is stored before either item, and folderInfo.id is read after that. The two
		// items get indexes 0 and 1 in the folder.
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.screen = itemInfo1.screen;
		folderInfo.cellX = itemInfo1.cellX;
		folderInfo.cellY = itemInfo1.cellY;
		String defname = LauncherApplication.getInstance().getStyleResources()
				.getString(R.string.newfolder);
		folderInfo.setTitle(defname);
		
		addOrMoveDB(folderInfo, -100);
		folderInfo.add((ShortcutInfo) itemInfo1);
		addOrMoveItemInDatabase(itemInfo1,folderInfo.id, 0, itemInfo1.cellX, itemInfo1.cellY);
		folderInfo.add((ShortcutInfo) itemInfo2);
		addOrMoveItemInDatabase(itemInfo2, folderInfo.id, 1, itemInfo2.cellX, itemInfo2.cellY);
		if(mWorkspace != null){
			mWorkspace.bindItem(folderInfo);
		}
	}
	
	public void newEmptyFolderIcon(int screen,int x,int y) {
		// Builds a FolderInfo at the given screen and x/y with the default folder title; the
		// object stays local to this method.
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.screen = screen;
		folderInfo.x = x;
		folderInfo.y = y;
		String defname = LauncherApplication.getInstance().getStyleResources()
				.getString(R.string.newfolder);
		folderInfo.setTitle(defname);
	
	}
	public void closeOpenFolder(boolean showamin)
	{
		// The icon recorded by openFolder gets its color reset to white whether or not a folder is
		// open.
		if(mFolderIconTmp != null)
		{
			mFolderIconTmp.setColor(Color.WHITE);
			mFolderIconTmp = null ;
		}
		// Only acts when a folder is open; sMode returns to the workspace first.
		if (sMode == SHOWING_STATE_OPENFOLDER) {
			sMode = SHOWING_STATE_WORKSPACE;
			// Cancels any pending open steps so a fast close cannot reopen or fade the folder
			// afterward.
			if(mFolderHandler != null)
			{
				mFolderHandler.removeCallbacks(mRunnableAlpha);
				mFolderHandler.removeCallbacks(mRunnableOpen);
				mFolderHandler.removeCallbacks(mRunnableScale);
			}
			if (mFolder3d != null) {
				if (mShowingPreviewMenu)
				{
					mFolder3d.closeFolder(false);
					resetRootWorkspace();
				}
				else
				{
					// With animation, the root group grows back from 0.2 while the folder closes;
					// without it, the group snaps to full size.
					if(showamin)
					{
						scaleRootWorkspace(true);
					}
					else
					{
						resetRootWorkspace();
					}
					mFolder3d.closeFolder(showamin);
				}
			}
			// The drop target is removed and the current cell layout is shown again, undoing the
			// preview-mode hide.
			removeDropTarget(mFolder3d);
			mWorkspace.showCurrentCellLayout();
		}
	}
	
	public void disbandFolderItemToWorkSpace(FolderInfo folderInfo){
		// Does nothing until a workspace has been set.
		if(mWorkspace != null){
			mWorkspace.disbandFolderItemToWorkSpace(folderInfo);
		}
	}

}
