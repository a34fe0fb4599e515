/*
 * Builds and animates the sub-panel that the preview menu slides in for adding folders or widgets.
 * init uses the action code to choose one of three layouts. The first is a 4x3 grid of every app
 * that toggles a check mark on click. The second is a 2x2 grid of widgets, added to the workspace
 * on click or dragged on long press. The third is a single widget preview. Each layout puts a
 * title bar with a back button over a HostStubContent3D, and the back button sends a hide message
 * to the parent. The show tween slides the panel to y = 0 and the hide tween slides it below; when
 * a tween ends below zero, clear disposes the children and the check-mark texture.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.graphics.Bitmap;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatas;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatasConstant;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;

import java.util.ArrayList;

class HostStub3D extends ActionViewGroup3D {

    /**
     * Records which grid init built; the widget detail layout leaves it at NONE, so getMode cannot
     * tell that layout from an empty stub.
     */
    public enum STUB_MODE {
        NONE, //
        SHOWING_FOLDER, //
        SHOWING_WIDGET;
    }

    private STUB_MODE          mState         = STUB_MODE.NONE;
    private HostStubBar3D      mBar;
    private HostStubContent3D  mContent;

    /**
     * Check-mark texture drawn at the top right of app icons in the folder grid; clear disposes
     * its texture.
     */
    private TextureRegion mSelectedTr;

    /**
     * Bar icons for the folder and widget layouts, loaded once in the constructor and reused by
     * every init.
     */
    private TextureRegion mAddFolderTr;
    private TextureRegion mAddWidgetTr;

    public HostStub3D(String name, float width, float height, Workspace3D workspace) {
        super(name, width, height, workspace);
        mSelectedTr = TextureRegionUtil.createTextureRegionFromRes(R.drawable.preview_main_icon_selected);
        mAddFolderTr = TextureRegionUtil.createTextureRegionFromRes(R.drawable.preview_main_add_folder);
        mAddWidgetTr = TextureRegionUtil.createTextureRegionFromRes(R.drawable.preview_main_add_widget);
    }

    private void initStubFolder(View3D view3d, HostStubContent3D.Mode mode) {
        final String title = Config.getString(R.string.host_stub_content_text_folder);
        mBar.setIconAndTitle(mAddFolderTr, title);
        mBar.setBackOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View3D v, float x, float y) {
                // Back passes MSG_HOST_STUB_HIDE to the parent, which decides what to show next.
                getParent().onCtrlEvent(null, Host3D.MSG_HOST_STUB_HIDE);
            }
        });

        // Every app icon gets the check-mark texture, which stays hidden until the icon's click
        // listener turns it on.
        final ArrayList<View3D> list = ContentDatas.initAllApps();
        for (View3D view : list) {
            final IconView3D iv = (IconView3D) view;
            iv.setRightTopTr(mSelectedTr);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View3D v, float x, float y) {
                    // 选中状态的tag key
                    int key = 1010;
                    // A null tag under key 1010 means unselected: the first click stores 1 and
                    // shows the mark, and a second click clears the tag and hides it, so each tap
                    // toggles.
                    if (iv.getTag(key) == null) {
                        iv.setTag(key, Integer.valueOf(1));
                        iv.setRightTopVisible(true);
                    } else {
                        iv.setTag(key, null);
                        iv.setRightTopVisible(false);
                    }
                }
            });
            mContent.bindView(mode, view);
        }
    }

    private void initStubWidget(View3D view3d, HostStubContent3D.Mode mode) {
        final String title = Config.getString(R.string.host_stub_content_text_widget);
        mBar.setIconAndTitle(mAddWidgetTr, title);
        mBar.setBackOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View3D v, float x, float y) {
                getParent().onCtrlEvent(null, Host3D.MSG_HOST_STUB_HIDE);
            }
        });

        final ArrayList<View3D> list = ContentDatas.initAllWidgets();
        for (View3D view : list) {
            final IconView3D iv = (IconView3D) view;
            // The info is read once here so that the click listener can test its spanX by spanY
            // size against the workspace.
            final WidgetShortcutInfo wsi = (WidgetShortcutInfo) iv.getItemInfo();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View3D v, float x, float y) {
                    final Workspace3D wp = getWorkspace();
                    if (wp != null) {
                        // The widget is added only if the workspace reports a free spanX by spanY
                        // block; otherwise MSG_HOST_NOTIFY_WIDGET_UNENABLE is sent instead.
                        final boolean canAdd = wp.hasBlockToAddViewForPreviewMenu(wsi.spanX, wsi.spanY);
                        if (canAdd) {
                            // The workspace receives a clone sized by the preview cell info, with
                            // a new WidgetShortcutInfo built from the original's, so the grid icon
                            // and its own info object stay in the list.
                            final IconView3D tmp = iv.clone(com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo);
                            tmp.setItemInfo(new WidgetShortcutInfo((WidgetShortcutInfo) iv.getItemInfo()));

                            wp.onCtrlEvent(tmp, Host3D.MSG_HOST_NOTIFY_WIDGET_ADD);
                        } else {
                            wp.onCtrlEvent(null, Host3D.MSG_HOST_NOTIFY_WIDGET_UNENABLE);
                        }
                    }
                }
            });
            view.setOnLongClickListener(new View3D.OnLongClickListener() {
                @Override
                public boolean onLongClick(View3D v, float x, float y) {
                    // Same clone as on the click path, but the long press starts a drag of the
                    // clone instead of adding it directly.
                    final IconView3D tmp = iv.clone(com.mellario.launcher3d.pbc.model.Config.sPreviewCellInfo);
                    tmp.setItemInfo(new WidgetShortcutInfo((WidgetShortcutInfo) iv.getItemInfo()));
                    // The touch point is converted to parent coordinates and stored as the clone's
                    // tag, so it travels with the clone to the handler of MSG_ADD_DRAGLIST.
                    Vector2 p = new Vector2();
                    p.set(x, y);
                    iv.toParentCoordinates(p);
                    tmp.setTag(new Vector2(p.x, p.y));
                    // Returning true marks the long press as handled.
                    iv.onCtrlEvent(tmp, DragSource3D.MSG_ADD_DRAGLIST);
                    return true;
                }
            });
            mContent.bindView(mode, view);
        }
    }

    private void initStubWidgetDetail(View3D view3d, HostStubContent3D.Mode mode) {
        // With a null view3d nothing is built: the bar gets no icon or title, and the content
        // stays empty.
        if (view3d != null) {
            final TextureRegion icon = TextureRegionUtil.createTextureRegionFromRes(R.drawable.preview_main_add_widget);
            final String title = Config.getString(R.string.host_stub_content_text_widget);
            mBar.setIconAndTitle(icon, title);
            mBar.setBackOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View3D v, float x, float y) {
                    getParent().onCtrlEvent(null, Host3D.MSG_HOST_WIDGET_HIDE);
                }
            });
            final IconView3D iv = (IconView3D) view3d;
            final WidgetShortcutInfo info = (WidgetShortcutInfo) iv.getItemInfo();
            final Bitmap bitmap = iv.getIcon();
            // The preview is as wide as the stub and as tall as the stub content height, which
            // init also used for this action's content area.
            final ContentWidgetPreView3D view = new ContentWidgetPreView3D("wpv", info, bitmap, getWidth(), Config.STUB
                    .loadStubContentHeight());
            mContent.bindView(mode, view);
        }
    }

    public void init(View3D view3d, int action) {
        // The loading dialog stays up while the bar, the content and the item lists are built, and
        // is closed at the end of init.
        String hintText = LauncherApplication.getInstance().getStyleResources().getString(R.string.hint_loading);
        SendMsgToAndroid.showLoadingDialog(hintText);

        float width = getWidth();
        float bh = Config.STUB.loadStubBarHeight();
        // Widget detail (MSG_HOST_STUB_ACTION_2_WIDGET) uses the stub content height instead of the grid content height.
        float ch = ContentDatasConstant.getContentHeight();
        // 如果本次进入widget详细布局的话，则高度覆盖
        if (action == Host3D.MSG_HOST_STUB_ACTION_2_WIDGET) {
            ch = Config.STUB.loadStubContentHeight();
        }
        // The bar sits at y = ch, on top of the content, so the stub is ch + bh tall and the
        // content starts at 0.
        mBar = new HostStubBar3D("bar", width, bh);
        mBar.setPosition(0, ch);
        mContent = new HostStubContent3D("con", width, ch);

        addView(mBar);
        addView(mContent);

        // The state is reset before the branch, so an action matching none of the three codes
        // leaves NONE with no icon, title or items.
        mState = STUB_MODE.NONE;

        if (action == Host3D.MSG_HOST_STUB_ACTION_1_FLODER) { // folder
            mState = STUB_MODE.SHOWING_FOLDER;
            initStubFolder(view3d, HostStubContent3D.Mode.GRID4X3);
        } else if (action == Host3D.MSG_HOST_STUB_ACTION_1_WIDGET) { // widget
            mState = STUB_MODE.SHOWING_WIDGET;
            initStubWidget(view3d, HostStubContent3D.Mode.GRID2X2);
        } else if (action == Host3D.MSG_HOST_STUB_ACTION_2_WIDGET) { // widget detail
            initStubWidgetDetail(view3d, HostStubContent3D.Mode.GRID1X1);
        }
        SendMsgToAndroid.closeLoadingDialog();
    }

    private void clearBar() {
        mBar.clear();
    }

    private void clearContent() {
        mContent.clear();
    }

    /**
     * Releases the check-mark texture, resets the mode and clears the bar and the content before
     * disposing and detaching this group's own views; after this the bar and content are no longer
     * children, so init must run again to rebuild them.
     */
    public void clear() {
        mSelectedTr.getTexture().dispose();
        mState = STUB_MODE.NONE;
        clearBar();
        clearContent();
        dispose();
        removeAllViews();
    }

    public STUB_MODE getMode() {
        return mState;
    }

    @Override
    protected BaseTween<?> createShowTween() {
        // Slides to y = 0, keeping the current x and z, with Quart easing out over
        // mAnimationDuration.
        Tween move = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, super.mAnimationDuration, getX(), 0, getZ());
        return move;
    }

    @Override
    protected BaseTween<?> createHideTween() {
        // Slides down by the stub's full height to y = -getHeight(), which onEvent reads as the
        // hidden state.
        Tween move = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, super.mAnimationDuration, getX(), -getHeight(), getZ());
        return move;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        super.onEvent(type, source);
        switch (type) {
            case TweenCallback.COMPLETE:
                // The show tween ends at y = 0 and the hide tween at a negative y, so only a
                // finished hide triggers clear.
                if (getY() < 0) { // 动画完成之后，dispose view
                    clear();
                }
                break;
            default:
                break;
        }
    }
}
