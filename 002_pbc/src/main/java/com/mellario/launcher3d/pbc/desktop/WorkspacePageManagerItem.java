/*
 * Wraps one workspace page, a CellLayout3D, as a shrunken thumbnail in the page manager grid. It
 * adds a home marker and, for a page with no children, a delete button. setView fits the page into
 * the item and creates these buttons. tap hit-tests the buttons and reports a plain click, a
 * delete or a set-home request to the parent. notify is how the parent sets the home mark and the
 * frame drawing.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PMCache;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PageManagerItemView3D;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.view.View3D;

/**
 * 类名称：工作区的页面管理器的一项
 * 类描述：容装当前CellItem，以及一些删除、回调等操作
 * 
 */

public class WorkspacePageManagerItem extends PageManagerItemView3D<CellLayout3D> {

    public static final int MSG_SET_HOME = 0;// 设置当前是否是HomeScreen
    public static final int MSG_ENABLE_CELLLAYOUT_FRAME = 1;// 是否需要画CellLayout的边

    protected WorkspacePageManagerItem(String name) {
        super(name);
    }

    protected WorkspacePageManagerItem(String name, float width, float height) {
        super(name, width, height);
    }

    /**
     * setView must come before isHomeScreen or notify can use the buttons, since initilize creates
     * them here.
     */
    @Override
    public void setView(View3D view) {
        super.setView(view);
        view.show();
        initilize();
    }

    /**
     * Requires setView to have run; mHome is null before that.
     */
    public boolean isHomeScreen() {
        return mHome.isHome;
    }

    /**
     * @ClassName: HomeScreenButton
     * @Description:主屏设置按钮
     * 
     */
    final class HomeScreenButton extends View3D {

        /**
         * Drawn only while isHome is true; otherwise the button stays invisible but still takes
         * hits.
         */
        private TextureRegion mRegionHome;
        private boolean isHome = false;

        public HomeScreenButton(String name, float width, float height) {
            super(name, width, height);
            initilize();
        }

        private void initilize() {
            mRegionHome = PMCache.getHomeTr();
            // Keeps the full item width but takes only the texture height, so the button forms a
            // strip at the item's bottom.
            setSize(getWidth(), mRegionHome.getRegionHeight());
        }

        public void setHome(boolean ret) {
            isHome = ret;
        }

        @Override
        protected void onDraw(SpriteBatch batch, float parentAlpha, boolean needLayout) {
            if (isHome && (mRegionHome != null)) {
                batch.draw(mRegionHome, getX(), getY(), getWidth(), getHeight());
            }
        }

        @Override
        public View3D hit(float x, float y) {
            View3D actor = super.hit(x, y);
            return actor;
        }
    }

    /**
     * Sized to its texture and drawn at its natural size, unscaled.
     */
    final class DeleteButton extends View3D {
        public DeleteButton(String name) {
            super(name);
            initilize();
        }

        private void initilize() {
            mTextureRegion = PMCache.getDeleteNormalTr();
            setSize(mTextureRegion.getRegionWidth(), mTextureRegion.getRegionHeight());
        }

        @Override
        protected void onDraw(SpriteBatch batch, float parentAlpha, boolean needLayout) {
            if (mTextureRegion != null) {
                Log.v("", "QRT,delete button,x=" + getX());
                batch.draw(mTextureRegion, getX(), getY());
            }
        }
    }

    private HomeScreenButton mHome;
    private DeleteButton mDeleteButton;
    /**
     * Share of the item the page thumbnail may fill in each direction.
     */
    private static final float FACTOR = 0.85f;

    private void initilize() {
        View3D view = this.getView();

        // get View original config
        float cellW = view.getWidth();
        float cellH = view.getHeight();

        // Fits the page into 85% of the item on each axis. For example, a 200x300 item and a
        // 400x600 page give scale 0.425 on both axes, so the page becomes 170x255.
        float scaleX = getWidth() / cellW * FACTOR;
        float scaleY = getHeight() / cellH * FACTOR;
        // Centred horizontally (x = 15 in the example) and pushed to the top (y = 300 - 255 = 45),
        // which leaves the bottom strip free for the home marker.
        float cx = (getWidth() - cellW * scaleX) / 2;
        float cy = (getHeight() - cellH * scaleY);
        view.setPosition(cx, cy);
        view.setScale(scaleX, scaleY);

        mHome = new HomeScreenButton("homebutton", getWidth(), getHeight());
        addView(mHome);
        // Only a page with no children gets a delete button, placed in the item's top-right
        // corner.
        if (getView().getChildCount() <= 0) {
            mDeleteButton = new DeleteButton("deletebutton");
            mDeleteButton.setPosition(getWidth() - mDeleteButton.getWidth(),
                    getHeight() - mDeleteButton.getHeight());
            Log.v("", "QRT,delete button111,x=" + (getWidth() - mDeleteButton.getWidth()));
            addView(mDeleteButton);
        }
        setOrigin(0, 0);
    }

    /**
     * Any positive value marks this page as home; zero or less clears the mark.
     */
    private void setHome(int home) {
        if (null != mHome) {
            mHome.setHome(home > 0);
        }
    }

    /**
     * Any positive value turns on the frame background of the page; it does nothing without a
     * page.
     */
    private void enableCellLayoutFrameDraw(int value) {
        CellLayout3D view = this.getView();
        if (view != null) {
            view.enableDrawFrameBg(value > 0);
        }
    }

    /**
     * Checks children from the topmost down, skips hidden ones, and hit-tests the home button with
     * the point in its own coordinates.
     */
    private boolean isHomeButtonPressed(float x, float y) {
        boolean ret = false;
        int count = this.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View3D child = this.getChildAt(i);

            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof HomeScreenButton) {
                mPoint.set(x, y);
                child.parentToLocalCoordinates(mPoint);
                if (child instanceof HomeScreenButton) {
                    View3D actor = child.hit(mPoint.x, mPoint.y);
                    if (actor != null) {
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same hit test as for the home button, applied to the delete button.
     */
    private boolean isDeleteButtonPressed(float x, float y) {
        boolean ret = false;
        int count = this.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View3D child = this.getChildAt(i);

            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof DeleteButton) {
                mPoint.set(x, y);
                child.parentToLocalCoordinates(mPoint);
                if (child instanceof DeleteButton) {
                    View3D actor = child.hit(mPoint.x, mPoint.y);
                    if (actor != null) {
                        Log.v("", "QRT,isDeleteButtonPressed");
                        return true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Both buttons are tested before anything is sent. A tap on neither is a plain click; a tap on
     * both logs an error but still sends both the delete and the set-home messages. It returns
     * true only when there is a parent.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        boolean ret = false;

        boolean isPressedOnHomeButton = isHomeButtonPressed(x, y);
        boolean isPressedOnDeleteButton = isDeleteButtonPressed(x, y);
        if (mParent != null) {
            if (!isPressedOnHomeButton && !isPressedOnDeleteButton) {
                mParent.onCtrlEvent(this, MSG_ITEM_ON_CLICK_DEFAULT);
            } else {
                if (isPressedOnHomeButton && isPressedOnDeleteButton) {
                    ULog.e("home and delete button can't act at the same time");
                }
            }
            if (isPressedOnDeleteButton) {
                mParent.onCtrlEvent(this, MSG_ITEM_ON_CLICK_DELETE_PAGE);
            }
            if (isPressedOnHomeButton) {
                // Marks this item at once; the parent then clears the mark on the other pages.
                this.notify(WorkspacePageManagerItem.MSG_SET_HOME, 1);
                mParent.onCtrlEvent(this, MSG_ITEM_ON_CLICK_SET_HOME);
            }
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Unknown flags are ignored.
     */
    @Override
    public void notify(int flag, int param) {
        switch (flag) {
        case MSG_SET_HOME:
            setHome(param);
            break;
        case MSG_ENABLE_CELLLAYOUT_FRAME:
            enableCellLayoutFrameDraw(param);
            break;
        }
    }

    @Override
    public boolean isNeedDrawBackgound() {
        return true;
    }

    /**
     * Builds the page used for a newly added, empty screen.
     */
    public static View3D createDefaultCellLayout() {
        CellLayout3D celllayout = new CellLayout3D("celllayout");
        return celllayout;
    }

}
