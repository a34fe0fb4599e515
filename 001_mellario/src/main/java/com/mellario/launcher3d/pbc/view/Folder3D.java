/*
 * Abstract folder container that shows a FolderInfo's items, opens and closes with optional
 * tweens, and lets one child be dragged out. setFolderInfo has the subclass lay out first and then
 * bind the items. setFolderIcon records the icon's origin in parent coordinates, and the
 * getFolderIcon accessors build on it. openFolder and closeFolder toggle FolderInfo.opened, and
 * isAminDisplay stays true while a tween is pending. A drag start reported through onCtrlEvent
 * moves the child out of both the view tree and the model into a one-item drag list. The folder
 * then forwards a start-drag message with itself as the source.
 */
package com.mellario.launcher3d.pbc.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public abstract class Folder3D extends ViewGroup3D implements DropTarget3D, DragSource3D {
    public static final String TAG = "Folder3D";
    public static final boolean DEBUG = false;

    /**
     * Set to true when a drag starts inside the folder.
     */
    private boolean mFolderEditMode = false;
    protected ShortcutInfo mCurrentDragInfo;

    private View3D mCurrentDragView;
    /**
     * Returned as-is by getDragList. After a drag start it holds exactly the dragged child, and it
     * is cleared again on the next drag start or on dispose.
     */
    private ArrayList<View3D> mView3ds = new ArrayList<View3D>();

    protected FolderInfo mFolderInfo = null;
    private FolderIcon3D mFolderIcon3D = null;
    /**
     * Folder icon origin converted into its parent's coordinates. It stays (0,0) until
     * setFolderIcon is called.
     */
    private Vector2 mIcomPostion = new Vector2();

    /**
     * Cell the dragged item occupied before removal: index 0 is x, index 1 is y.
     */
    private int[] mEmptyCell = new int[2];

    /**
     * True only from the start of an open or close tween until its END callback.
     */
    private boolean isAminDisplay = false;

    public Folder3D(String name) {
        super(name);
    }

    public void setFolderEditMode(boolean editmode) {
        mFolderEditMode = editmode;
        invalidate();
    }

    public boolean getFolderEditMode(boolean editmode) {
        return mFolderEditMode;
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        mFolderInfo = folderInfo;
        childLayout();
        bindItem(folderInfo);
    }

    /**
     * The view must be a FolderIcon3D or the cast throws. The origin is read only here, so call
     * this again after the icon moves.
     */
    public void setFolderIcon(View3D view3d) {
        mFolderIcon3D = (FolderIcon3D) view3d;
        mIcomPostion.x = 0;
        mIcomPostion.y = 0;
        mFolderIcon3D.toParentCoordinates(mIcomPostion);
    }

    public View3D getFolderIcon() {
        return mFolderIcon3D;
    }

    public float getFolderIconX() {
        return mIcomPostion.x;
    }

    public float getFolderIcony() {
        return mIcomPostion.y;
    }

    /**
     * Width and height both return the same scaled icon size.
     */
    public float getFolderIconWidthSize() {
        return mFolderIcon3D.getIconSize();
    }

    public float getFolderIconHeightSize() {
        return mFolderIcon3D.getIconSize();
    }
    public float getFolderIconBitmapX() {
        return mIcomPostion.x + mFolderIcon3D.getPaddingLeft();
    }

    /**
     * Example: origin y 10, icon height 120, top padding 8 and icon size 64 give 58. This uses the
     * unscaled cell icon size, unlike getFolderIconHeightSize.
     */
    public float getFolderIconBitmapY() {
        return mIcomPostion.y + mFolderIcon3D.getHeight() - mFolderIcon3D.getPaddingTop()
                - mFolderIcon3D.getCellInfo().getIconSize();
    }

    public FolderInfo getFolderInfo() {
        return mFolderInfo;
    }

    public boolean getFolderAminState() {
        return isAminDisplay;
    }

    /**
     * Without animation the folder is torn down at once. With animation the subclass tween runs
     * and the same teardown happens at END. Focus is dropped immediately either way.
     */
    public final void closeFolder(boolean showamin) {
        isAminDisplay = false;
        if (showamin == false) {
            closeFolderTweenEnd();
        } else {
            isAminDisplay = true;
            setCloseFolderTween(showamin, new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.END) {
                        clearTween();
                        closeFolderTweenEnd();
                    }
                }
            });
        }
        setFocusable(false);
        invalidate();
    }

    /**
     * Overrides should call super so that isAminDisplay is cleared.
     */
    protected void openFolderTweenEnd() {
        isAminDisplay = false;
    }

    /**
     * Hides the folder, marks the model closed and notifies it through itemsChanged, then detaches
     * the folder from its parent.
     */
    protected void closeFolderTweenEnd() {
        isAminDisplay = false;
        hide();
        if (mFolderInfo != null) {
            mFolderInfo.opened = false;
            mFolderInfo.itemsChanged();
        }
        removeFromParent();
    }

    /**
     * show runs first so the folder is visible while the open tween plays. The model is marked
     * opened before the tween starts.
     */
    public final void openFolder(boolean showamin) {
        show();
        isAminDisplay = false;
        if (mFolderInfo != null) {
            mFolderInfo.opened = true;
            mFolderInfo.itemsChanged();
        }
        if (showamin == true) {
            isAminDisplay = true;
            setOpenFolderTween(showamin, new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.END) {
                        clearTween();
                        openFolderTweenEnd();
                    }
                }
            });
        }
        setFocusable(true);
        invalidate();
    }

    /**
     * Only the drag-start action with a ShortcutInfo tag is handled here; every other case goes to
     * the parent unchanged. mFolderInfo must be set, or the model removal fails.
     */
    @Override
    public boolean onCtrlEvent(View3D view3d, int action) {
        // -10001: drag start, -10000 is passed on to the parent
        if (MSG_ADD_DRAGLIST == action) {
            //文件夹编辑开始
            setFolderEditMode(true);
            Object tag = view3d.getTag(0);
            if (tag instanceof ShortcutInfo) {
                ShortcutInfo item = (ShortcutInfo) tag;
                mCurrentDragInfo = item;
                mEmptyCell[0] = item.cellX;
                mEmptyCell[1] = item.cellY;
                mCurrentDragView = view3d;
                // The item leaves both the view tree and the model before the drag begins.
                removeView(mCurrentDragView);
                mFolderInfo.remove(mCurrentDragInfo);

                // The drag list holds only the item of the current drag.
                mView3ds.clear();
                mView3ds.add(view3d);
                addReflectView(view3d);
                
                // The folder takes the dragged view's tag while it acts as the drag source.
                setTag(view3d.getTag());
                invalidate();
                // Re-sent with this folder as the view, so the parent sees the folder as the drag
                // source.
                return super.onCtrlEvent(this, MSG_START_DRAG);
            }
        }
        return super.onCtrlEvent(view3d, action);
    }

    @Override
    public ArrayList<View3D> getDragList() {
        return mView3ds;
    }

    /**
     * The folder accepts no drops and never reports drag-over interest.
     */
    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        return false;
    }

    @Override
    public void onDropCompleted(View3D view, boolean successful) {
    }

    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        return false;
    }

    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {

    }

    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {

    }

    /**
     * Drops model, icon and drag references after the base teardown.
     */
    @Override
    public void dispose() {
        super.dispose();
        isAminDisplay = false;
        mFolderInfo = null;
        mFolderIcon3D = null;
        mCurrentDragInfo = null;
        mCurrentDragView = null;
        mView3ds.clear();
    }

    public void updateViewNewPos() {
    }

    public abstract void bindItem(FolderInfo folder);

    public abstract void childLayout();

    public abstract boolean checkDrageRange(float x, float y);

    public abstract void addReflectView(View3D view3d);

    public abstract void setOpenFolderTween(boolean showamin, TweenCallback cb);

    public abstract void setCloseFolderTween(boolean showamin, TweenCallback cb);

}
