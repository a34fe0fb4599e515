/*
 * Hosts a preview menu panel that slides up from below its parent and switches between a main
 * group and two groups built on demand, a stub group and a widget group. onCtrlEvent takes every
 * message: show and hide messages move the host through the SHOWING_MAIN, SHOWING_STUB and
 * SHOWING_WIDGET states and resize it to the visible group. Action messages build a group or ask
 * the workspace to add a folder or special view. Showing tweens the host to y 0; hiding tweens it
 * to minus its height and discards both on-demand groups.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.content.ComponentName;
import android.content.Intent;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class Host3D extends ActionViewGroup3D implements DragSource3D,
		ThemeInterface, DropTarget3D {

	/**
	 * Message ids are offsets from 20000 and must stay distinct because one switch in onCtrlEvent
	 * handles them; e.g. stub show is 22001, stub hide 22002, widget show 22003.
	 */
	static final int MSG_HOST_DEFAULT = 20000;
	static final int MSG_HOST_STUB_DEFAULT = MSG_HOST_DEFAULT + 2000;
	static final int MSG_HOST_STUB_HIDE = MSG_HOST_STUB_DEFAULT + 2;
	static final int MSG_HOST_STUB_SHOW = MSG_HOST_STUB_DEFAULT + 1;
	static final int MSG_HOST_STUB_ACTION_1 = MSG_HOST_STUB_DEFAULT + 100;
	public static final int MSG_HOST_STUB_ACTION_1_FLODER = MSG_HOST_STUB_ACTION_1 + 1;
	public static final int MSG_HOST_STUB_ACTION_1_WIDGET = MSG_HOST_STUB_ACTION_1 + 2;
	public static final int MSG_HOST_STUB_ACTION_1_MOPOACCELERATION = MSG_HOST_STUB_ACTION_1 + 3;
	static final int MSG_HOST_STUB_ACTION_2 = MSG_HOST_STUB_DEFAULT + 200;
	public static final int MSG_HOST_STUB_ACTION_2_WIDGET = MSG_HOST_STUB_ACTION_2 + 1;

	static final int MSG_HOST_NOTIFY_DEFAULT = MSG_HOST_DEFAULT + 3000;
	/**
	 * Folder notifications build on 20100, not on MSG_HOST_NOTIFY_DEFAULT, so folder enter is
	 * 20101 and the widget ones start at 20201.
	 */
	static final int MSG_HOST_NOTIFY_FLODER_DEFAULT = MSG_HOST_DEFAULT + 100;
	public static final int MSG_HOST_NOTIFY_FOLDER_ENTER = MSG_HOST_NOTIFY_FLODER_DEFAULT + 1;
	public static final int MSG_HOST_NOTIFY_FOLDER_LEAVE = MSG_HOST_NOTIFY_FLODER_DEFAULT + 2;
	public static final int MSG_HOST_NOTIFY_FOLDER_UNENABLE = MSG_HOST_NOTIFY_FLODER_DEFAULT + 3;
	public static final int MSG_HOST_NOTIFY_FOLDER_ITEM_ADD = MSG_HOST_NOTIFY_FLODER_DEFAULT + 5;
	public static final int MSG_HOST_NOTIFY_FOLDER_ITEM_REMOVE = MSG_HOST_NOTIFY_FLODER_DEFAULT + 6;
	public static final int MSG_HOST_NOTIFY_DROP_ITEM_IN_CURRENT_SCREEN = MSG_HOST_NOTIFY_FLODER_DEFAULT + 7;
	public static final int MSG_HOST_NOTIFY_FAKEVIEW_ENTER = MSG_HOST_NOTIFY_FLODER_DEFAULT + 8;

	static final int MSG_HOST_NOTIFY_WIDGET_DEFAULT = MSG_HOST_DEFAULT + 200;
	public static final int MSG_HOST_NOTIFY_WIDGET_ADD = MSG_HOST_NOTIFY_WIDGET_DEFAULT + 1;
	public static final int MSG_HOST_NOTIFY_WIDGET_UNENABLE = MSG_HOST_NOTIFY_WIDGET_DEFAULT + 2;
	public static final int MSG_HOST_NOTIFY_WIDGET_HASADDED = MSG_HOST_NOTIFY_WIDGET_DEFAULT + 3;

	static final int MSG_HOST_MAIN_DEFAULT = MSG_HOST_DEFAULT + 1000;
	static final int MSG_HOST_MAIN_ACTION_1 = MSG_HOST_MAIN_DEFAULT + 100;
	
	static final int MSG_HOST_WIDGET_SHOW = MSG_HOST_DEFAULT + 2003;
	static final int MSG_HOST_WIDGET_HIDE = MSG_HOST_DEFAULT + 2004;
	
	static {
		// Runs once at class load, before any constructor reads the Config.HOST heights.
		Config.init();
	}

	enum STATE {
		SHOWING_MAIN, SHOWING_STUB, SHOWING_WIDGET
	};

	private STATE mState = STATE.SHOWING_MAIN;

	private HostMain3D mMainGroup;
	private HostStub3D mStubGroup;
	private HostStub3D mWidgetGroup;
	/**
	 * Mode handed to the main group on each show; setInitMode keeps it between 1 and 5.
	 */
	private int mMainInitMode = 1;

	public Host3D(String name, Workspace3D parent) {
		super(name, parent);
		initilize();
		initilizeChildren();
	}

	private void initilize() {
		float height = Config.HOST.loadHostHeightLevel1();
		setSize(getWidth(), height);
		// Starts below the origin by its full height, out of view; createShowTween raises it to y
		// 0.
		setPosition(getX(), -height);
	}

	private void initilizeChildren() {
		mMainGroup = new HostMain3D("main", getWidth(), getHeight());
		addView(mMainGroup);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha, boolean clipped) {
		super.draw(batch, parentAlpha, clipped);
	}

	public void createStubGroup(int msgId) {
		clearStubGroup();
		// Folder and any other id get the level 2 height; only the widget action uses level 1.
		float height = Config.HOST.loadHostHeightLevel2();
		if (msgId == Host3D.MSG_HOST_STUB_ACTION_1_WIDGET) {
			height = Config.HOST.loadHostHeightLevel1();
		} else if (msgId == Host3D.MSG_HOST_STUB_ACTION_1_FLODER) {
			height = Config.HOST.loadHostHeightLevel2();
		}
		mStubGroup = new HostStub3D("stub", getWidth(), height, getWorkspace());
		// Like the host, each new group starts below the origin by its own height.
		mStubGroup.setPosition(getX(), -height);
		addView(mStubGroup);
		mStubGroup.init(null, msgId);
	}

	/**
	 * Removes and disposes the stub group entirely, so createStubGroup must run again before stub
	 * messages can use it.
	 */
	private void clearStubGroup() {
		if (mStubGroup != null) {
			removeView(mStubGroup);
			mStubGroup.clear();
			mStubGroup.dispose();
			mStubGroup.removeAllViews();
			mStubGroup = null;
		}
	}

	private void prepareStubGroup(int msgId) {
		createStubGroup(msgId);
	}

	public void createWidgetGroup(View3D view, int msgId) {
		clearWidgetGroup();
		float height = Config.HOST.loadHostHeightLevel2();
		// The widget group is not initialized here; onCtrlEvent calls init with the pressed view
		// only after the group is shown.
		mWidgetGroup = new HostStub3D("widget", getWidth(), height,
				getWorkspace());
		mWidgetGroup.setPosition(getX(), -height);
		addView(mWidgetGroup);
	}

	private void clearWidgetGroup() {
		if (mWidgetGroup != null) {
			removeView(mWidgetGroup);
			mWidgetGroup.clear();
			mWidgetGroup.dispose();
			mWidgetGroup.removeAllViews();
			mWidgetGroup = null;
		}
	}

	private void prepareWidgetGroup(View3D view, int msgId) {
		createWidgetGroup(view, msgId);
	}

	private void setState(STATE state) {
		mState = state;
	}

	private boolean isMainState() {
		return mState == STATE.SHOWING_MAIN;
	}

	@Override
	public boolean onCtrlEvent(View3D view3d, int action) {
		boolean result = true;

		switch (action) {
		// Drag start: the drag list holds only the pressed view. The host takes over its tag and
		// reports MSG_START_DRAG to the parent chain as the drag source.
		case DragSource3D.MSG_ADD_DRAGLIST:
			// an item of the host starts being dragged
			mDragLists.clear();
			mDragLists.add(view3d);
			
			Object tag = view3d.getTag();
			setTag(tag);
			result = super.onCtrlEvent(this, DragSource3D.MSG_START_DRAG);
			break;
		case Root3D.KEY_EVENT_BACK:
		case Root3D.KEY_EVENT_HOME:
			result = handleKeyEventBack();
			break;

		case Host3D.MSG_HOST_STUB_ACTION_1_MOPOACCELERATION:
		{
			// Needs a free 1x1 cell. The item's component name tells whether the special view is
			// already on the workspace: if so the workspace gets MSG_HOST_NOTIFY_WIDGET_HASADDED
			// and break leaves the whole switch, otherwise it gets MSG_HOST_NOTIFY_FAKEVIEW_ENTER
			// with the view. For a ShortcutInfo the check runs only when it has an intent; for an
			// ApplicationInfo it runs even when the name stayed null.
			Workspace3D wp = getWorkspace();
			if (wp != null) {
				boolean b = wp.hasBlockToAddViewForPreviewMenu(1, 1);
				if (b) {
					Object obj = view3d.getTag(0);
					ComponentName name = null;
					if (obj instanceof ShortcutInfo) {
						ShortcutInfo info = (ShortcutInfo) obj;
						if (info.intent != null) {
							name = info.intent.getComponent();
							if (wp.specialFakeViewHasAdded(name)) {
								wp.onCtrlEvent(null, MSG_HOST_NOTIFY_WIDGET_HASADDED);
								break;
							}
						}
					} else if (obj instanceof ApplicationInfo) {
						ApplicationInfo info = (ApplicationInfo) obj;
						if (info.intent != null) {
							name = info.intent.getComponent();
						}
						if (wp.specialFakeViewHasAdded(name)) {
							wp.onCtrlEvent(null, MSG_HOST_NOTIFY_WIDGET_HASADDED);
							break;
						}
					}
					wp.onCtrlEvent(view3d, MSG_HOST_NOTIFY_FAKEVIEW_ENTER);
				} else {
					// No free cell: the workspace is told with the folder-unenable message.
					wp.onCtrlEvent(null, MSG_HOST_NOTIFY_FOLDER_UNENABLE);
				}
			}
		}
		
			break;
		case Host3D.MSG_HOST_STUB_SHOW:
			handleStubShow();
			break;
		case Host3D.MSG_HOST_STUB_HIDE:
			handleStubHide();
			break;
		case Host3D.MSG_HOST_WIDGET_SHOW:
			handleWidgetShow();
			break;
		case Host3D.MSG_HOST_WIDGET_HIDE:
			handleWidgetHide();
			break;
		case Host3D.MSG_HOST_STUB_ACTION_1_FLODER:

			Workspace3D workspace = getWorkspace();
			if (workspace != null) {
				// Only reports to the workspace whether a 1x1 cell is free; the host's own state
				// does not change.
				boolean canEnter = workspace.hasBlockToAddViewForPreviewMenu(
						1, 1);
				if (canEnter) {
					workspace.onCtrlEvent(null,
							Host3D.MSG_HOST_NOTIFY_FOLDER_ENTER);
				} else {
					workspace.onCtrlEvent(null,
							Host3D.MSG_HOST_NOTIFY_FOLDER_UNENABLE);
				}
			}

			break;
		case Host3D.MSG_HOST_STUB_ACTION_1_WIDGET:
			// Order matters: rebuild the stub group, switch to it through MSG_HOST_STUB_SHOW, then
			// tell the parent.
			prepareStubGroup(action);
			onCtrlEvent(null, Host3D.MSG_HOST_STUB_SHOW);
			mParent.onCtrlEvent(null, Root3D.MSG_PREVIEWMENU_SHOW_STUB_2);
			break;
		case Host3D.MSG_HOST_STUB_ACTION_2_WIDGET:
			prepareWidgetGroup(view3d, action);
			onCtrlEvent(null, MSG_HOST_WIDGET_SHOW);
			mParent.onCtrlEvent(null, Root3D.MSG_PREVIEWMENU_SHOW_STUB);
			// init runs last, after the group is shown and the parent notified, and receives the
			// pressed view.
			mWidgetGroup.init(view3d, action);
			break;
		default:
			// Unhandled actions go to ActionViewGroup3D.
			result = super.onCtrlEvent(view3d, action);
			break;
		}
		
		return result;
	}

	private void handleStubShow() {
		if (isMainState()) {
			// Only from main; the host takes the stub group's size, and createHideTween later
			// slides down by this height.
			setSize(mStubGroup.getWidth(), mStubGroup.getHeight());
			mMainGroup.hide();
			if (mStubGroup != null) {
				mStubGroup.showWithAnimation();
			}
			setState(STATE.SHOWING_STUB);
		}
	}

	private void handleStubHide() {
		// Stub and widget states both return to main and notify the parent with MSG_PREVIEWMENU_HIDE_STUB. The stub is
		// hidden, not cleared.
		if (!isMainState()) {
			setSize(mMainGroup.getWidth(), mMainGroup.getHeight());
			mMainGroup.show();
			if (mStubGroup != null) {
				mStubGroup.hideWithAnimation();
			}
			setState(STATE.SHOWING_MAIN);
			mParent.onCtrlEvent(null, Root3D.MSG_PREVIEWMENU_HIDE_STUB);
		}
	}

	private void handleWidgetShow() {
		// Runs from any state other than widget; the stub is hidden at once while the widget group
		// animates in.
		if (mState != STATE.SHOWING_WIDGET) {
			setSize(mWidgetGroup.getWidth(), mWidgetGroup.getHeight());
			mStubGroup.hide();
			if (mWidgetGroup != null) {
				mWidgetGroup.showWithAnimation();
			}
			setState(STATE.SHOWING_WIDGET);
		}
	}

	private void handleWidgetHide() {
		// Returns to the stub, resizes to it and notifies the parent with MSG_PREVIEWMENU_HIDE_STUB_2.
		if (mState != STATE.SHOWING_STUB) {
			setSize(mStubGroup.getWidth(), mStubGroup.getHeight());
			mWidgetGroup.hideWithAnimation();
			if (mStubGroup != null) {
				mStubGroup.show();
			}
			setState(STATE.SHOWING_STUB);
			mParent.onCtrlEvent(null, Root3D.MSG_PREVIEWMENU_HIDE_STUB_2);
		}
	}

	private boolean handleKeyEventBack() {

		boolean result = true;
		// Back and Home step back one level: widget to stub, stub to main. In main it returns
		// false, leaving the key unconsumed.
		if (mState == STATE.SHOWING_STUB) {
			if (mStubGroup != null
					&& mStubGroup.getMode() == HostStub3D.STUB_MODE.SHOWING_FOLDER) {
				getWorkspace();
			}

			handleStubHide();
		} else if (mState == STATE.SHOWING_WIDGET) {
			handleWidgetHide();
		} else {
			result = false;
		}

		return result;
	}

	public void setInitMode(int msgId) {
		final int base = 10;
		mMainInitMode = 1;
		// Last decimal digit plus one: msgId 23 gives 4, while digits 5 to 9 give 6 to 10, out of
		// range, so mode stays 1. Negative ids give at most 1, also mode 1.
		int size = msgId % base + 1;
		if (size > 0 && size < 6) {
			mMainInitMode = size;
		}
	}

	@Override
	protected BaseTween<?> createShowTween() {
		// The main group is reinitialized with the chosen mode each time the host is shown.
		mMainGroup.init(mMainInitMode);
		Tween tween = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, mAnimationDuration, getX(), 0,
				getZ());
		return tween;
	}

	@Override
	protected BaseTween<?> createHideTween() {
		// Hiding resets the main group and discards both on-demand groups, so the next action
		// rebuilds them.
		mMainGroup.reset();

		if (mStubGroup != null) {
			clearStubGroup();
		}
		if (mWidgetGroup != null) {
			clearWidgetGroup();
		}
		Tween tween = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, mAnimationDuration, getX(),
				-getHeight(), getZ());
		return tween;
	}

	/**
	 * Holds only the view from the last MSG_ADD_DRAGLIST.
	 */
	private ArrayList<View3D> mDragLists = new ArrayList<View3D>();

	@Override
	public ArrayList<View3D> getDragList() {
		return mDragLists;
	}

	@Override
	public void onDropCompleted(View3D target, boolean success) {
		// A failed drop removes and disposes the dragged view and empties the list; after success
		// the list is left as it is.
		if (!success) {
			target.removeFromParent();
			target.dispose();
			mDragLists.clear();
		}
	}

	public void onThemeChanged(String pkg, IconCache iconCache) {
		mMainGroup.onThemeChanged(pkg, iconCache);
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y,
			int pointId) {
		
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y,
			int pointId) {
		
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y,
			int pointId) {
		boolean result = false;
		// Only the first dragged view is checked: the host accepts it and disposes it when its
		// record has container -1, and refuses the drop otherwise.
		View3D view = dragList.get(0);
		ItemInfo info = (ItemInfo) view.getTag(0);
		long container = info.container;
		if (view != null) {
			if (container == -1L) {
				view.removeFromParent();
				view.dispose();
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y,
			int pointId) {
		// Always accepts hover, so any drag over the host can reach onDrop.
		return true;
	}

	public void bindItemsAdded(ArrayList<ApplicationInfo> applications) {
		// This and the bind methods below only forward to the main group.
		mMainGroup.bindItemsAdded(applications);
	}

	public void bindAppsRemoved(ArrayList<String> packageNames,
			boolean permanent) {
		mMainGroup.bindAppsRemoved(packageNames, permanent);
	}

	public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
		mMainGroup.bindAppsUpdated(apps);
	}

	public void bindThemeAdded(Intent it) {
		mMainGroup.bindThemeAdded(it);
	}

	public void bindThemeRemoved(String s) {
		mMainGroup.bindThemeRemoved(s);
	}

	public void bindThemeChanged(Intent it) {
		mMainGroup.bindThemeChanged(it);
	}

}
