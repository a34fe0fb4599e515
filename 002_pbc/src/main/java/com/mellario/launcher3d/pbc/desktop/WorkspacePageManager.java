/*
 * Shows the workspace pages of one parent slot as a grid of up to nine thumbnails, each a
 * WorkspacePageManagerItem, with an AddButton kept as the last child while there is room.
 * showWithAnimation lays every child out side by side at full screen size and tweens it into its
 * grid cell. Clicks, deletions, home changes and drag-and-drop reorder the children and report to
 * mParent through onCtrlEvent messages. All positions come from calcPosition, and most layout
 * paths expect the items to come first with the AddButton last, so len() counts only the items.
 * mUsingAddButton must change in step with every addView or removeView of mAddButton.
 */
package com.mellario.launcher3d.pbc.desktop;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PMCache;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PageManagerItemView3D;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PageManagerView3D;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.ImageView3D;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.config.View3DConfiguration;
import com.mellario.widget.drag.DragSource3D;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: WorkspacePageManager
 * @Description:工作区页面管理器
 */
public class WorkspacePageManager extends PageManagerView3D {

    private static final String TAG = "WorkspacePageManager ";

    static final int MSG_DEFAULT = 41000;
    public static final int MSG_ADD_BUTTON_SHOW = 41001;
    public static final int MSG_ADD_BUTTON_HIDE = 41002;

    /**
     * Tag key and value that mark the page that was current when the manager opened;
     * showWithAnimation sets the mark and handleOnClick reads and clears it.
     */
    public final String CURSCREENFLAG = "curScreen";
    public final int TAG_KEYCURSCREEN = 9999;

    private float duration = 0.5f;

    /**
     * Created once and reused: it is attached and detached with addView and removeView, never
     * recreated.
     */
    private AddButton mAddButton;
    /**
     * True while mAddButton is a child; len() and several layout paths depend on it, so it must be
     * set together with each addView or removeView of the button.
     */
    private boolean mUsingAddButton = false;
    private boolean mIsDragging = false;
    /**
     * Slot under the pointer during the latest drag-over, or -1 when the pointer is over no valid
     * slot.
     */
    private int mCurrOverIndex = -1;
    /**
     * Last valid slot the pointer passed over while dragging. The drag layout leaves a gap here
     * and onDrop inserts here; -1 means none.
     */
    private int mLastOverIndex = -1;

    /**
     * Limit on children counting the AddButton, so a full grid holds nine items and no button.
     */
    private int mMaxSize = 9;

    public WorkspacePageManager(String name) {
        super(name);

        // 3x3 grid
        mCellCountX = 3;
        mCellCountY = 3;

        // Paddings are computed from the inherited cell size and gaps before those are replaced.
        // For example, width 600, cell 180 and gap 15 give padding (600-540-30)/2 = 15.
        mPaddingLeft = mPaddingRight = (getWidth() - mCellWidth * 3 - mGapX * 2) / 2;
        mPaddingTop = mPaddingBottom = (getHeight() - mCellHeight * 3 - mGapY * 2) / 2;
        // Cells then fill all the space between the paddings. In the same example (600-30)/3 =
        // 190, so the former gaps are folded into the cells, and the gaps are zeroed below.
        mCellWidth = (getWidth() - mPaddingLeft * 2) / mCellCountX;
        mCellHeight = (getHeight() - mPaddingTop * 2) / mCellCountY;
        mGapY = 0;
        mGapX = 0;
        // Sized like one grid cell so that it fits the slot after the last item.
        mAddButton = new AddButton("addbutton", mCellWidth, mCellHeight, null);
        mAddButton.hide();
        mUsingAddButton = false;
    }

    public void resetDraggingState() {
        mIsDragging = false;
    }

    @Override
    public boolean onCtrlEvent(View3D caller, int action) {
        boolean ret = true;
        switch (action) {
        case MSG_ADD_BUTTON_SHOW:
            if (!mUsingAddButton) {
                mAddButton.show();
                addView(mAddButton);
                mUsingAddButton = true;
                // LAYOUT_NORMAL lays out at once with no animation; see layout().
                layout(LAYOUT_NORMAL);
            }
            break;
        case MSG_ADD_BUTTON_HIDE:
            if (mUsingAddButton) {
                mAddButton.hide();
                removeView(mAddButton);
                mUsingAddButton = false;
                layout(LAYOUT_NORMAL);
            }
            break;
        default:
            ret = super.onCtrlEvent(caller, action);
            break;
        }
        return ret;
    }

    /**
     * Number of page items, leaving out the AddButton when it is a child; for example 5 children
     * including the button give 4.
     */
    public int len() {
        return this.getChildCount() - (mUsingAddButton ? 1 : 0);
    }

    // 从pagemanger的原始大小滑向自己的大小
    @Override
    public void showWithAnimation(int toPageIndex) {
        // Only the child at the target index carries the current-screen tag, and stale tags on the
        // others are cleared, so handleOnClick can find the page that was open.
        mCurrentPageIndex = toPageIndex;
        // 将展示之前的焦点设为空,
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D view = this.getChildAt(i);
            if (i == mCurrentPageIndex) {
                view.setTag(TAG_KEYCURSCREEN, CURSCREENFLAG);
            } else {
                view.setTag(TAG_KEYCURSCREEN, null);
            }
        }

        // The cast requires the child at toPageIndex to be a page item, which holds only if the
        // index is below len().
        WorkspacePageManagerItem item = (WorkspacePageManagerItem) getChildAt(toPageIndex);
        item.setFocus(true);

        this.showWithAnimationInternal(toPageIndex);
    }

    @Override
    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    @Override
    public void hideWithAnimation(int toPageIndex) {
    }

    /**
     * Every layout type ends with invalidate(); an unknown type only redraws.
     */
    @Override
    public void layout(int type) {
        switch (type) {
        case LAYOUT_NORMAL:
            updateLayout();
            break;
        case LAYOUT_WITH_ANIMATION:
            updateLayoutWithAnim();
            break;
        case LAYOUT_WITH_ANIMATION_WHEN_DRAG:
            updateLayoutWithAnimWhenDrag();
            break;
        default:
            break;
        }
        invalidate();
    }

    // 没有动画结束后布局
    private void updateLayout() {
        log("fmfm AddButton updateLayout");
        // Stops any running tweens first, so that an animation still in flight cannot pull a child
        // away from the position set here.
        this.clearTweens();
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D view = getChildAt(i);
            float[] t = new float[2];
            if (view instanceof WorkspacePageManagerItem) {
                view.setScale(1, 1);
                calcPosition(i, len(), t);
                view.setPosition(t[0], t[1]);
            } else if (view instanceof AddButton) {
                // The button takes the slot right after the last item; with 4 items it lands at
                // slot 4, the middle cell of the second row.
                calcPosition(len(), len(), t);
                view.setPosition(t[0], t[1]);
            }
        }
    }

    // 完成动画结束后布局
    private void updateLayoutWithAnim() {
        log("fmfm AddButton updateLayoutWithAnim");
        // Tweens are collected into mTweens and started together by startAnimation, so the list is
        // cleared first to avoid restarting old tweens.
        clearTweens();
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D v = this.getChildAt(i);
            Tween tween = null;
            float[] t = new float[2];
            if (v instanceof WorkspacePageManagerItem) {
                calcPosition(i, len(), t);
                tween = Tween.to(v, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT);
                mTweens.add(tween);
            } else if (v instanceof AddButton) {
                calcPosition(len(), len(), t);
                tween = Tween.to(v, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT);
                mTweens.add(tween);
            }
        }
        startAnimation();
    }

    // 完成动画结束后布局
    private void updateLayoutWithAnimWhenDrag() {
        log("fmfm AddButton updateLayoutWithAnimWhenDrag");
        clearTweens();
        // Iterates only the first len() children, which relies on the AddButton being the last
        // child.
        for (int i = 0; i < len(); i++) {
            View3D v = this.getChildAt(i);
            Tween tween = null;
            float[] t = new float[2];
            // Opens a gap at mLastOverIndex. With 4 items and the pointer over slot 1, item 0
            // stays in slot 0, items 1 to 3 move to slots 2 to 4, and the button moves to slot 5.
            if (i < mLastOverIndex) {
                calcPosition(i, len() + 1, t);
                tween = Tween.to(v, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT);
                mTweens.add(tween);
            } else if (i >= mLastOverIndex) {
                calcPosition(i + 1, len() + 1, t);
                tween = Tween.to(v, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT);
                mTweens.add(tween);
            }
        }
        // The button is moved one slot further than usual because the gap adds one slot.
        if (mUsingAddButton) {
            View3D v = this.getChildAt(this.getChildCount() - 1);
            Tween tween = null;
            if (v instanceof AddButton) {
                float[] t = new float[2];
                calcPosition(len() + 1, len() + 1, t);
                tween = Tween.to(v, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT);
                mTweens.add(tween);
            }
        }
        startAnimation();
    }

    /**
     * Called when a drag leaves this page. It snaps every child, the AddButton included, to its
     * slot with no gap and no animation.
     */
    private void updateLayoutAfterExist() {
        log("fmfm AddButton updateLayoutAfterExist");
        clearTweens();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View3D v = this.getChildAt(i);
            float[] t = new float[2];
            calcPosition(i, count, t);
            v.setPosition(t[0], t[1]);
        }
        invalidate();
    }

    /**
     * The order matters: children are placed side by side at full size first, tweens are then
     * built from those positions, and only then started.
     */
    private void showWithAnimationInternal(int toPageIndex) {
        layoutBeforeAnimate();
        setAnimations();
        startAnimation();
    }

    private void layoutBeforeAnimate() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D view = this.getChildAt(i);
            // The page being opened sits at x = 0, filling this view, and the others are laid out
            // one width apart to its left and right; with current index 2, child 0 starts at -2
            // times the width.
            float x = (i - mCurrentPageIndex) * getWidth();
            float y = 0;
            view.setPosition(x, y);
        }
    }

    private void setAnimations() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D view = this.getChildAt(i);
            // With origin at (0,0), scaling grows from the child's position corner, so the child
            // covers the whole view at its starting position.
            view.setOrigin(0, 0);
            view.show();

            float[] t = new float[2];
            calcPosition(i, len(), t);
            float x = t[0];
            float y = t[1];
            // Inverse of the cell size, so the child starts as large as this view and shrinks to
            // scale 1 in its cell.
            float scaleX = getWidth() / mCellWidth;
            float scaleY = getHeight() / mCellHeight;
            view.setScale(scaleX, scaleY);

            Timeline tween = Timeline
                    .createParallel()
                    .push(Tween.to(view, View3D.TA.POS_XYZ, duration).target(x, y).ease(Cubic.OUT)
                            .setCallback(this).setCallbackTriggers(TweenCallback.COMPLETE))
                    .push(Tween.to(view, View3D.TA.SCALE_XYZ, duration).target(1, 1).ease(Cubic.OUT));

            mTweens.add(tween);
        }
        // The button is added only while the children, counted before it is added, are fewer than
        // mMaxSize.
        if (getChildCount() < mMaxSize) {
            // Starts one width past the last child, off screen in the same row as the side-by-side
            // pages.
            mAddButton.setPosition((this.getChildCount() - mCurrentPageIndex) * getWidth(), 0);
            mAddButton.setOrigin(0, 0);
            mAddButton.show();
            addView(mAddButton);
            // Set right after addView so that the len() below leaves the button out and it targets
            // the slot after the last item.
            mUsingAddButton = true;

            Timeline tween = null;
            float[] t = new float[2];
            calcPosition(len(), len(), t);
            tween = Timeline.createParallel().beginParallel()
                    .push(Tween.to(mAddButton, View3D.TA.POS_XYZ, duration).target(t[0], t[1]).ease(Cubic.OUT))
                    .push(Tween.to(mAddButton, View3D.TA.OPACITY, duration).target(1).ease(Cubic.OUT)).end();
            mTweens.add(tween);
        }
    }

    /**
     * Starts each tween in mTweens on the shared manager sTm, with this view registered as the
     * callback for the given trigger mask.
     */
    private void startAnimation() {
        for (BaseTween<?> t : mTweens) {
            t.setCallbackTriggers(65535);
            t.setCallback(this);
            t.start(sTm);
        }
    }

    /**
     * Runs when the AddButton is clicked. It inserts a new empty page item before the button, so
     * the button stays the last child.
     */
    private void addCellLayout(int index) {
        WorkspacePageManagerItem item = new WorkspacePageManagerItem("tempItem", mCellWidth, mCellHeight);
        item.setView(WorkspacePageManagerItem.createDefaultCellLayout());
        item.notify(WorkspacePageManagerItem.MSG_ENABLE_CELLLAYOUT_FRAME, 0);

        addViewBefore(mAddButton, item);

        // With 8 items and the button (9 children), one more item makes 10 children, so the button
        // is removed and the grid is full at 9 items. The parent is then told with MSG_SCREEN_ADD.
        if (this.getChildCount() > mMaxSize) {
            removeView(mAddButton);
            mUsingAddButton = false;
            mParent.onCtrlEvent(null, WorkspacePageManagerPageView3D.MSG_SCREEN_ADD);
        }
        layout(LAYOUT_NORMAL);
    }

    /**
     * Asks the parent to recompute the home index after a reorder, since the home page may have
     * moved.
     */
    private void updateHomeScreen() {
        mParent.onCtrlEvent(this, WorkspacePageManagerPageView3D.MSG_UPDATE_HOME_INDEX_WHEN_DRAG);
        invalidate();
    }

    /**
     * Marks only the item at index as home and clears the mark on all others; -1 clears every mark
     * and leaves the stored setting untouched.
     */
    public void updateHomeScreen(int index) {
        int size = this.getChildCount();
        View3D view = null;
        for (int i = 0; i < size; i++) {
            view = this.getChildAt(i);
            if (view instanceof WorkspacePageManagerItem) {
                if (i == index) {
                    ((WorkspacePageManagerItem) view).notify(WorkspacePageManagerItem.MSG_SET_HOME, 1);
                } else {
                    ((WorkspacePageManagerItem) view).notify(WorkspacePageManagerItem.MSG_SET_HOME, 0);
                }
            }
        }

        if (-1 != index) {
            int page = mParent.getViewIndex(this);
            // The global home index counts nine pages per parent slot; for example slot 1, index 4
            // stores 13.
            Settings.setHomeScreen(page * 9 + index);
        }
        invalidate();
    }

    /**
     * The view is added first and then moved one width to the right of its current position.
     */
    public void addViewExternal(View3D view) {
        addView(view);
        view.setPosition(getWidth() + view.getX(), view.getY());
    }

    @Override
    protected void handleOnClick(View3D caller, int action) {
        // 找到带有当前屏标记的子项，清除标记并记下其位置
        for (int i = 0; i < this.getChildCount(); i++) {
            View3D view = this.getChildAt(i);
            Object tagValue = view.getTag(TAG_KEYCURSCREEN);
            if (tagValue instanceof String && tagValue.equals(CURSCREENFLAG)) {
                view.setTag(TAG_KEYCURSCREEN, null);
                mCurrentPageIndex = i;
                break;
            }
        }

        // Index is taken before any removal below, so it still refers to the clicked child.
        int index = this.getViewIndex(caller);
        if (action == PageManagerItemView3D.MSG_ITEM_ON_CLICK_DEFAULT) {
            // Leaving the manager: the button is detached so that only page items remain for later
            // processing.
            removeView(mAddButton);
            mUsingAddButton = false;
            mCurrentPageIndex = index;

            // Stores the chosen page as a global index, nine per slot, for the parent to read when
            // it handles MSG_UPDATE_CURRENT_INDEX.
            int page = mParent.getViewIndex(this);
            this.setTag(page * 9 + mCurrentPageIndex);

            mParent.onCtrlEvent(this, WorkspacePageManagerPageView3D.MSG_UPDATE_CURRENT_INDEX);
            mParent.onCtrlEvent(this, Root3D.SHOW_PAGEMANAGER_LEAVE);
        } else if (action == PageManagerItemView3D.MSG_ITEM_ON_CLICK_DELETE_PAGE) {
            removeView(caller);
            // Without the add button the page stays as is and the parent gets MSG_SCREEN_PAGE_REMOVE with the
            // removed page.
            if (mUsingAddButton) {
                layout(LAYOUT_WITH_ANIMATION);
                mParent.onCtrlEvent(null, WorkspacePageManagerPageView3D.MSG_UPDATE_HOME_INDEX_WHEN_DRAG);
            } else {
                mParent.onCtrlEvent(caller, WorkspacePageManagerPageView3D.MSG_SCREEN_PAGE_REMOVE);
            }
        } else if (action == PageManagerItemView3D.MSG_ITEM_ON_CLICK_SET_HOME) {
            // Marks the home page locally first, then lets the parent react to the new home.
            updateHomeScreen(index);
            mParent.onCtrlEvent(this, WorkspacePageManagerPageView3D.MSG_UPDATE_HOME_INDEX);
        }
    }

    /**
     * mIsDragging lets only the first default long click start a drag until resetDraggingState or
     * a drop clears it.
     */
    @Override
    protected void handleOnLongClick(View3D caller, int action) {
        if (mIsDragging == false && action == PageManagerItemView3D.MSG_ITEM_ON_LONG_CLICK_DEFAULT) {
            mIsDragging = true;
            // This action has no case here, so it falls through to the superclass handling.
            onCtrlEvent(caller, DragSource3D.MSG_ADD_DRAGLIST);
        }
    }

    @Override
    protected boolean disableShowLiteral() {
        return false;
    }

    /**
     * Empties this view and returns the cell layouts that were held by its items, in child order;
     * an empty view gives an empty list.
     */
    @Override
    public List<View3D> getTransDatas() {
        // Removing the button first leaves only page items, so the cast below holds for each
        // child.
        reset();
        ArrayList<View3D> list = new ArrayList<View3D>();
        while (getChildCount() > 0) {
            WorkspacePageManagerItem item = (WorkspacePageManagerItem) getChildAt(0);
            View3D view = item.getView();

            if (view != null) {
                // Moves the cell layout into this view's parent space by adding the item and view
                // offsets to its y.
                view.setPosition(item.getX(), view.getY() + item.getY() + this.getY()); // 位置可能需要转换
                view.removeFromParent();
                list.add(view);
            }
            // Always removes child 0, which is what lets the loop end even when an item holds no
            // view.
            removeView(item);
        }
        return list;
    }

    /**
     * Clears position, rotation and scale so that the item wrapping this view can apply its own
     * fit without leftovers from an earlier layout.
     */
    private void resetChild(View3D view) {
        view.setPosition(0, 0, 0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotationZ(0);
        view.setScale(1, 1);
    }

    private void reset() {
        removeView(mAddButton);
        mUsingAddButton = false;
        mIsDragging = false;
    }

    /**
     * Wraps each view in a new cell-sized item and appends it; the AddButton is not added here.
     */
    @Override
    public void setTransDatas(List<View3D> list) {
        for (View3D view : list) {

            resetChild(view);
            WorkspacePageManagerItem item = new WorkspacePageManagerItem(view.getName(), mCellWidth, mCellHeight);
            item.setView(view);

            view.show();
            addView(item);
        }
    }

    @Override
    protected void setTransDatasOverride(List<View3D> list) {
    }

    /**
     * Turns a slot index into the bottom-left corner of its cell and writes it into tmp. len only
     * bounds the index, and out-of-range input leaves tmp unchanged.
     */
    private void calcPosition(int index, int len, float[] tmp) {
        if (len < 0 || index > len || tmp == null) {
            return;
        }
        if (index == len) {
            if (mIsDragging) {
                index += 0;
                log("fmfm calcPosition AddButton Dragging : " + index);
            } else {
                index = len;
                log("fmfm calcPosition AddButton Normal : " + index);
            }
        }

        // Slots fill rows left to right from the top. Slot 4 is column 1, row 1; slot 0 is column
        // 0, row 0, which maps to the highest y because y grows upward.
        int column = index % 3;
        int row = index / 3;
        tmp[0] = mPaddingLeft + column * (mCellWidth + mGapX);
        tmp[1] = mPaddingBottom + (2 - row) * (mCellHeight + mGapY);
    }

    // child == AddButton , index == len
    private int pointToChildIndex(float x, float y) {
        // An invisible page accepts no slot.
        if (this.isVisible()) {
            int count = this.getChildCount();
            // Counts one more slot than there are children when the button is absent, so the empty
            // slot after the last item can also be a target.
            if (count < 9 && !mUsingAddButton) {
                count += 1;
            }
            for (int i = 0; i < count; i++) {
                float[] t = new float[2];
                calcPosition(i, count, t);
                // The bottom edge is exclusive and the other edges inclusive, so a point on a
                // shared row border belongs to the lower row.
                if (x >= t[0] && x <= t[0] + mCellWidth && y > t[1] && y <= t[1] + mCellHeight) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    // x,y are in parent coorinates
    private void handleOnDropOver(float x, float y) {
        mCurrOverIndex = pointToChildIndex(x, y);
        // A relayout happens only when the slot is valid (0 to len()) and differs from the last
        // one. Otherwise mLastOverIndex is kept, so the gap stays where it was.
        if (mCurrOverIndex >= 0 && mCurrOverIndex <= len() && mCurrOverIndex != mLastOverIndex) {
            log("pointInChild valid index : " + mLastOverIndex);
            mLastOverIndex = mCurrOverIndex;
            layout(LAYOUT_WITH_ANIMATION_WHEN_DRAG);
        } else {
            mCurrOverIndex = -1;
        }
    }

    @Override
    public ArrayList<View3D> getDragList() {
        return mDragLists;
    }

    @Override
    public void onDropCompleted(View3D target, boolean success) {
        if (success) {
            mCurrOverIndex = -1;
            mLastOverIndex = -1;
            mIsDragging = false;
            log("onDropCompleted success");
            // On success the dragged page left this grid, so the button returns if there is room
            // again.
            if (this.getChildCount() < mMaxSize && !mUsingAddButton) {
                addView(mAddButton);
                mUsingAddButton = true;
                log("onDropCompleted success, Add Button");
            }
            layout(LAYOUT_NORMAL);
            updateHomeScreen();
        } else {
            // On failure the target goes back at the last hovered slot, or at slot 0 when there is
            // none or it is past the end.
            if (mLastOverIndex < 0 || mLastOverIndex > len()) {
                mLastOverIndex = 0;
            }
            float[] t = new float[2];
            calcPosition(mLastOverIndex, len() + 1, t);
            target.setPosition(t[0], t[1]);
            addViewAt(mLastOverIndex, target);
            log("onDropCompleted add view back");
            mCurrOverIndex = -1;
            mLastOverIndex = -1;
            mIsDragging = false;
            layout(LAYOUT_NORMAL);
            updateHomeScreen();
        }
    }

    // x,y is in parents coodinates
    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        // Updates mLastOverIndex from the drop point before it is used below.
        handleOnDropOver(x, y);
        // A drop with no hovered slot appends the view after the last item.
        if (mLastOverIndex < 0) {
            mLastOverIndex = len();
        }
        // Only the first dragged view is inserted, and it is detached from its current parent
        // before being added.
        View3D v = dragList.get(0);
        v.removeFromParent();

        float[] t = new float[2];
        // The slot is computed for a grid that already has one more item, matching the gap the
        // drag layout opened.
        calcPosition(mLastOverIndex, len() + 1, t);
        v.setPosition(t[0], t[1]);

        addViewAt(mLastOverIndex, v);
        log("WorkspacePageManager onDrop addView back ok");
        mCurrOverIndex = -1;
        mLastOverIndex = -1;
        mIsDragging = false;
        layout(LAYOUT_WITH_ANIMATION);
        updateHomeScreen();
        return true;
    }

    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        ULog.d("WorkspacePageManager drag over  x : " + x + " y : " + y);
        handleOnDropOver(x, y);
        return true;
    }

    /**
     * Sets mIsDragging for the drag entering this page.
     */
    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
        log("fmfm WPM onDragEnter page : " + mParent.getViewIndex(this));
        mIsDragging = true;
    }

    /**
     * Clears all drag state and closes the gap at once, without animation.
     */
    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
        log("fmfm WPM onDragExit page : " + mParent.getViewIndex(this));
        mIsDragging = false;
        mCurrOverIndex = -1;
        mLastOverIndex = -1;
        updateLayoutAfterExist();
    }

    /**
     * Prefixes each message with this page's index in the parent.
     */
    private void log(String string) {
        ULog.d("fmfm2 -> page" + mParent.getViewIndex(this) + "  " + string);
    }

    /**
     * @ClassName: AddButton
     * @Description:自定义添加a按钮
     */
    class AddButton extends ImageView3D implements View3D.OnClickListener {

        /**
         * Starts with the normal texture and acts as its own click listener.
         */
        public AddButton(String name, float width, float height, View3DConfiguration config) {
            super(name, width, height, config);
            initilize();
        }

        private void initilize() {
            setImage(PMCache.getAddBtnNormalTr());
            setClickable(true);
            setOnClickListener(this);
        }

        @Override
        public void setImage(TextureRegion tr) {
            mTextureRegion = tr;
            updateLayout();
        }

        @Override
        protected void addTouchEvent(TouchEvent ev) {
            // 0: down, 1: up, 3: cancel
            if (ev.getAction() == TouchEvent.ACTION_DOWN) {
                // Swaps to the pressed texture on down and back to normal on up or cancel, then
                // redraws before passing the event on.
                mTextureRegion = PMCache.getAddBtnPressTr();
            } else if (ev.getAction() == TouchEvent.ACTION_CANCEL || ev.getAction() == TouchEvent.ACTION_UP) {
                mTextureRegion = PMCache.getAddBtnNormalTr();
            }
            invalidate();
            super.addTouchEvent(ev);
        }

        /**
         * Adds a new page in place of the button's slot.
         */
        @Override
        public void onClick(View3D v, float x, float y) {
            addCellLayout(WorkspacePageManager.this.getViewIndex(v));
        }

        /**
         * Draws the current texture stretched to the button's size.
         */
        @Override
        protected void onDraw(SpriteBatch batch, float parentAlpha, boolean needLayout) {
            batch.draw(mTextureRegion, getX(), getY(), getWidth(), getHeight());
        }
    }
}
