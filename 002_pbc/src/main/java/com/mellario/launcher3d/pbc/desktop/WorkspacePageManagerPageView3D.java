/*
 * Arranges workspace screens as thumbnails on manager pages of nine slots each, so a flat screen
 * index maps to page index times nine plus slot. Opening with showWithAnimation selects the page
 * and slot, keeps a page with a free slot at the end for the add button, and marks the home
 * screen. Drag events are passed to the page being shown. Holding a dragged item near either edge
 * for a while moves the view one page over. Control messages from child pages add pages, close
 * gaps after a removal and sync the home and current indexes with Settings.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PMCache;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PageManagerPageView3D;
import com.mellario.launcher3d.pbc.desktop.pagemanager.PageManagerView3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.ContentIndicator3D;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.page.IndicatorView;
import com.mellario.widget.page.PageView;

import java.util.ArrayList;

public class WorkspacePageManagerPageView3D extends PageManagerPageView3D implements ThemeInterface {

    /**
     * Base for the structural messages, so the add and remove codes run from 31001 to 31004.
     */
    static final int MSG_DEFAULT = 31000;

    public static final int MSG_SCREEN_ADD = MSG_DEFAULT + 1;
    public static final int MSG_SCREEN_REMOVE = MSG_DEFAULT + 2;
    public static final int MSG_SCREEN_PAGE_ADD = MSG_DEFAULT + 3;
    public static final int MSG_SCREEN_PAGE_REMOVE = MSG_DEFAULT + 4;

    /**
     * Base for the index update messages, giving codes 32001 to 32003.
     */
    static final int MSG_UPDATE_DEFAULT = 32000;
    public static final int MSG_UPDATE_HOME_INDEX = MSG_UPDATE_DEFAULT + 1;

    public static final int MSG_UPDATE_HOME_INDEX_WHEN_DRAG = MSG_UPDATE_DEFAULT + 2;
    public static final int MSG_UPDATE_CURRENT_INDEX = MSG_UPDATE_DEFAULT + 3;
    /**
     * How long, in milliseconds, a drag must stay in an edge zone before the page switches.
     */
    private static int SWITCH_PAGE_DURATION = 500;
    /**
     * Page that last received onDragEnter during the current drag; -1 means none.
     */
    private int mCurPage;

    /**
     * Time at which the drag entered an edge zone, or -1 when it is outside both zones.
     */
    private long mBorderDuration = -1;
    /**
     * Set while a page scroll is running, from onPageBeginMoving to onPageEndMoving; drag-over
     * events are ignored during that time.
     */
    private boolean mIsPageSwitching = false;

    private enum DIRECTION {
        NONE, LEFT, RIGHT
    }

    /**
     * Direction of the last switch started by an edge dwell, used by onDrop to find the target
     * page while the scroll is still running.
     */
    private DIRECTION mDirection = DIRECTION.NONE;
    /**
     * Flat screen index (page * 9 + slot) of the selected screen.
     */
    private int mEnterPageIndex = -1;

    /**
     * Turns off page looping, asks for the vertical effect and never rotates around X.
     */
    PageView.ConfigAdapter mConfigAdapter = new PageView.ConfigAdapter() {

        public boolean loopSupport() {
            return false;
        }

        public boolean verticalEffect() {
            return true;
        }

        public boolean isRoateX(int effectType) {
            return false;
        }
    };

    /**
     * Sets up the page behaviour, indicator and nine-patch background before any pages are added.
     */
    public WorkspacePageManagerPageView3D(String name) {
        super(name);
        setConfig(mConfigAdapter);
        setIndicator(new DefaultIndicator3D("wpv"));
        setBackground(new NinePatch(PMCache.getMaskTr()));
    }

    @Override
    public void clear() {
        super.clear();
        mCurPage = -1;
        mBorderDuration = -1;
        mIsPageSwitching = false;
        mDirection = DIRECTION.NONE;
    }

    @Override
    protected PageManagerView3D createNewPage() {
        PageManagerView3D screen = new WorkspacePageManager("wpm");
        return screen;
    }

    /**
     * Counts only WorkspacePageManagerItem children across all pages, so other children such as
     * the add button are left out.
     */
    private int getPages() {
        int total = 0;
        for (int index = 0; index < getChildCount(); index++) {
            WorkspacePageManager page = (WorkspacePageManager) getChildAt(index);
            int size = page.getChildCount();
            for (int i = 0; i < size; i++) {
                if (page.getChildAt(i) instanceof WorkspacePageManagerItem) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Clamps mEnterPageIndex to the screens that remain, e.g. 5 items and index 7 give 4; with no
     * items it becomes 0.
     */
    private void updateCurrentIndex() { // remove and move imageview will
                                        // effect the index.
        int total = getPages();
        if (total == 0) {
            mEnterPageIndex = 0;
        } else {
            if (mEnterPageIndex >= total) {
                mEnterPageIndex = total - 1;
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            WorkspacePageManager view = (WorkspacePageManager) getChildAt(i);
            for (int j = 0; j < view.getChildCount(); j++) {
                View3D child = view.getChildAt(j);
                // the current screen item is marked with the "curScreen" tag
                Object tag = child.getTag(9999);
                if (tag instanceof String && tag.equals("curScreen")) {
                    child.setTag(9999, null);
                    mEnterPageIndex = i * 9 + j;
                    // Leaves only the inner loop, so later pages are still scanned.
                    break;
                }
            }
        }
        return mEnterPageIndex;
    }

    /**
     * Splits the stored home index into page and slot, e.g. 13 gives page 1 slot 4. That page
     * marks slot 4 and every other page gets -1, so only one screen shows as home.
     */
    private void setHomeScreen(boolean first) {
        // each manager page holds nine screens
        int homeIndex = Settings.getHomeScreen();
        int page = homeIndex / 9;
        int index = homeIndex % 9;
        for (int i = 0; i < getChildCount(); i++) {
            WorkspacePageManager view = (WorkspacePageManager) getChildAt(i);
            if (i == page) {
                view.updateHomeScreen(index);
            } else {
                view.updateHomeScreen(-1);
            }

        }
    }

    /**
     * Rebuilds the home index from the first item that reports isHomeScreen. The slot is the
     * item's child position on its page. When no item is marked, home falls back to 0. Either way
     * the pages are then re-marked.
     */
    private void updateHomeScreen() {
        boolean isFind = false;
        int homeIndex = -1;
        for (int index = 0; index < getChildCount(); index++) {
            WorkspacePageManager page = (WorkspacePageManager) getChildAt(index);
            int size = page.getChildCount();
            for (int i = 0; i < size; i++) {
                View3D view = page.getChildAt(i);
                if (!(view instanceof WorkspacePageManagerItem)) {
                    continue;
                }
                boolean isHome = ((WorkspacePageManagerItem) view).isHomeScreen();
                if (isHome) {
                    isFind = true;
                    homeIndex = i;
                    break;
                }
            }
            if (isFind) {
                int homePage = index;
                // Stored as page * 9 + slot to match the layout used everywhere else.
                Settings.setHomeScreen(homePage * 9 + homeIndex);
                break;
            }
        }
        if (isFind) {
            setHomeScreen(true);
        } else {
            Settings.setHomeScreen(0);
            setHomeScreen(true);
        }
    }

    @Override
    public void showWithAnimation(int currentPageIndex) {
        mEnterPageIndex = currentPageIndex;
        showWithAnimationInternal(currentPageIndex);
    }

    /**
     * Splits the flat index, e.g. 20 gives page 2 slot 2.
     */
    private void showWithAnimationInternal(int currentPageIndex) {
        int whichPage = currentPageIndex / 9;
        int whichIndex = currentPageIndex % 9;
        setCurrentPage(whichPage);
        int count = getChildCount();

        // Keeps a free slot for the add button on the last page. A non-last page is shown when the
        // last page has fewer than nine children, so the button goes there. A full last page makes
        // a new page be appended to hold it.
        int lastPage = count - 1;
        if (whichPage != lastPage) {
            WorkspacePageManager view = (WorkspacePageManager) getChildAt(lastPage);
            if (view.getChildCount() < 9) {
                view.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
            } else if (view.getChildCount() == 9) {
                PageManagerView3D screen = createNewPage();
                addView(screen);
                screen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
            }
        } else if (whichPage == lastPage) {
            PageManagerView3D view = (PageManagerView3D) getChildAt(lastPage);
            if (view.getChildCount() == 9) {
                PageManagerView3D screen = createNewPage();
                addView(screen);
                screen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
            }
        }

        // Only the target page is shown with animation on its slot. Others are hidden and laid out
        // normally.
        for (int i = 0; i < getChildCount(); i++) {
            PageManagerView3D view = (PageManagerView3D) getChildAt(i);
            if (i == whichPage) {
                view.show();
                view.showWithAnimation(whichIndex);
            } else {
                view.hide();
                view.layout(PageManagerView3D.LAYOUT_NORMAL);
            }
        }
        setHomeScreen(true);
    }

    @Override
    public boolean onCtrlEvent(View3D view3d, int action) {
        boolean ret = false;
        switch (action) {
            case MSG_SCREEN_ADD: {
                handleScreenAdd();
                ret = true;
            }
                break;
            case MSG_SCREEN_REMOVE: {
                handleScreenRemove();
                ret = true;
            }
                break;
            case MSG_SCREEN_PAGE_ADD: {
                handleScreenPageAdd();
                ret = true;
            }
                break;
            case MSG_SCREEN_PAGE_REMOVE: {
                handleScreenPageRemove();
                // Clamps the index after the page gap is closed, because a removal may leave it
                // past the last item.
                updateCurrentIndex();
                ret = true;
            }
                break;
            case MSG_UPDATE_HOME_INDEX: {
                setHomeScreen(false);
                ret = true;
            }
                break;
            case MSG_UPDATE_HOME_INDEX_WHEN_DRAG: {
                // A drag may have moved the home item, so its new position is saved first and the
                // current index is then clamped.
                updateHomeScreen();
                updateCurrentIndex();
                ret = true;
            }
                break;
            case MSG_UPDATE_CURRENT_INDEX: {
                // The sender must carry the new flat index as an Integer tag. The tag is cleared
                // after reading.
                int i = (Integer) view3d.getTag();
                view3d.setTag(null);
                mEnterPageIndex = i;
                ret = true;
            }
                break;
            default: {
                ret = super.onCtrlEvent(view3d, action);
            }
        }
        return ret;
    }

    /**
     * Appends an empty page that shows the add button.
     */
    private void handleScreenAdd() {
        PageManagerView3D screen = createNewPage();
        addView(screen);
        screen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
    }

    private void handleScreenRemove() {

    }

    private void handleScreenPageAdd() {

    }

    private void handleScreenPageRemove() {
        // Starting at the current page, moves the first child of each following page onto the end
        // of the page before it, so items close up by one slot.
        int curIndex = getCurrentPage();
        // pull the first item of each following page back to fill the gap
        for (int index = curIndex; index < getChildCount() - 1; index ++) {
            PageManagerView3D curScreen = (PageManagerView3D) getChildAt(index);
            PageManagerView3D nextScreen = (PageManagerView3D) getChildAt(index + 1);
            if (curScreen != null && nextScreen != null) {
                int count = nextScreen.getChildCount();
                if (count > 1) {
                    View3D item = nextScreen.getChildAt(0);
                    nextScreen.removeView(item);
                    nextScreen.layout(PageManagerView3D.LAYOUT_NORMAL);
                    ((WorkspacePageManager) curScreen).addViewExternal(item);
                    curScreen.layout(PageManagerView3D.LAYOUT_WITH_ANIMATION);
                } else if (count == 1) {
                    nextScreen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_HIDE);
                    curScreen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
                    removeView(nextScreen);
                    index--;
                } else {
                    removeView(nextScreen);
                    index--;
                }
            } else if (curScreen != null && nextScreen == null) {
                curScreen.onCtrlEvent(null, WorkspacePageManager.MSG_ADD_BUTTON_SHOW);
                curScreen.layout(PageManagerView3D.LAYOUT_WITH_ANIMATION);
            }
        }
        // Moving items may shift the home screen, so its position is found again and saved.
        updateHomeScreen();
    }

    private boolean handleOnDragOverBorder(ArrayList<View3D> dragList, PageManagerView3D page) {
        boolean ret = false;
        // The parent of the first dragged item gives the x position tested against the edge zones.
        // Each zone is twice sDragBorderWith wide, e.g. 30 gives left < 60.
        if (dragList != null && dragList.size() > 0) {
            ViewGroup3D parent = dragList.get(0).getParent();
            int left = (int) parent.getX();
            if (left < com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sDragBorderWith * 2) {
                // The first event in a zone only starts the timer. A switch happens on a later
                // event once 500 ms have passed, and the timer is then reset.
                if (mBorderDuration == -1) {
                    mBorderDuration = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - mBorderDuration >= SWITCH_PAGE_DURATION) {
                        // There is no page to the left of page 0, so nothing is done.
                        if (getCurrentPage() == 0) {
                            return false;
                        }
                        // swapLeft moves one item from the previous page before the scroll starts.
                        swapLeft();
                        snapToPage(getCurrentPage() - 1);
                        mDirection = DIRECTION.LEFT;
                        mBorderDuration = -1;
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            } else if (left > Gdx.graphics.getWidth()
                    - com.mellario.launcher3d.pbc.model.Config.DesktopConfig.sDragBorderWith * 2) {

                if (mBorderDuration == -1) {
                    mBorderDuration = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - mBorderDuration >= SWITCH_PAGE_DURATION) {
                        // No switch past the last page or onto a next page whose len() is 0.
                        if (getCurrentPage() == getChildCount() - 1) {
                            return false;
                        }
                        WorkspacePageManager view = (WorkspacePageManager) getChildAt(getCurrentPage() + 1);
                        if (view.len() == 0) {
                            return false;
                        }
                        swapRight();
                        snapToPage(getCurrentPage() + 1);
                        mDirection = DIRECTION.RIGHT;
                        mBorderDuration = -1;
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            } else {
                // Leaving both zones resets the timer, so the dwell must start again.
                mBorderDuration = -1;
            }
        }
        return ret;
    }

    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
        // Forwards to the visible page and records it so onDragOver can notice later page changes.
        View3D view = getChildAt(getCurrentPage());
        if (view instanceof PageManagerView3D) {
            ((PageManagerView3D) view).onDragEnter(dragList, x, y, screen);
        }
        mCurPage = getCurrentPage();
    }

    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        // Returns true whenever the visible child is a PageManagerView3D and no scroll is running.
        boolean ret = false;
        if (!mIsPageSwitching) {
            View3D view = getChildAt(getCurrentPage());
            if (view instanceof PageManagerView3D) {
                PageManagerView3D page = (PageManagerView3D) view;
                // After a page switch the old page gets onDragExit and the new one onDragEnter
                // before anything else, so each page sees a matching enter and exit.
                if (mCurPage != getCurrentPage()) {
                    if (mCurPage != -1) {
                        ((PageManagerView3D) getChildAt(mCurPage)).onDragExit(dragList, x, y, screen);
                    }
                    page.onDragEnter(dragList, x, y, screen);
                    mCurPage = getCurrentPage();
                }
                // If an edge switch started, the over event is not forwarded to the page being
                // left.
                if (handleOnDragOverBorder(dragList, page)) {
                    ret = true;
                } else {
                    ((PageManagerView3D) getChildAt(mCurPage)).onDragOver(dragList, x, y, screen);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Takes the last child of the previous page and puts it first on the current page.
     */
    private void swapLeft() {
        WorkspacePageManager curPage = (WorkspacePageManager) getChildAt(getCurrentPage());
        WorkspacePageManager prePage = (WorkspacePageManager) getChildAt(getCurrentPage() - 1);
        View3D view = prePage.getChildAt(prePage.getChildCount() - 1);
        prePage.removeView(view);
        curPage.addViewAt(0, view);
        curPage.layout(PageManagerView3D.LAYOUT_NORMAL);
    }

    /**
     * Takes the first child of the next page and appends it to the current page.
     */
    private void swapRight() {
        WorkspacePageManager curPage = (WorkspacePageManager) getChildAt(getCurrentPage());
        WorkspacePageManager nextPage = (WorkspacePageManager) getChildAt(getCurrentPage() + 1);
        View3D view = nextPage.getChildAt(0);
        nextPage.removeView(view);
        curPage.addView(view);
        curPage.layout(PageManagerView3D.LAYOUT_NORMAL);
    }

    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        boolean ret = false;
        if (dragList.size() <= 0) {
            mDirection = DIRECTION.NONE;
            mIsPageSwitching = false;
            mCurPage = -1;
        } else {
            int curPageIndex = getCurrentPage();
            // If the scroll is still running and getCurrentPage has not moved yet, the target is
            // one page in mDirection, e.g. page 2 with RIGHT gives 3.
            if (mIsPageSwitching) {
                if (mCurPage == curPageIndex) {
                    if (mDirection == DIRECTION.LEFT) {
                        curPageIndex--;
                    } else if (mDirection == DIRECTION.RIGHT) {
                        curPageIndex++;
                    }
                }
                mCurPage = -1;
                mIsPageSwitching = false;
                mDirection = DIRECTION.NONE;
            }
            View3D view = getChildAt(curPageIndex);
            if (view instanceof PageManagerView3D) {
                PageManagerView3D page = (PageManagerView3D) view;
                ret = page.onDrop(dragList, x, y, screen);
            }
            updateScreens();
        }
        return ret;
    }

    /**
     * Lays out every page normally and clears its dragging state after a drop.
     */
    private void updateScreens() {
        for (int index = 0; index < getChildCount(); index++) {
            WorkspacePageManager page = (WorkspacePageManager) getChildAt(index);
            page.layout(PageManagerView3D.LAYOUT_NORMAL);
            page.resetDraggingState();
        }
    }

    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
        View3D view = getChildAt(getCurrentPage());
        if (view instanceof PageManagerView3D) {
            PageManagerView3D page = (PageManagerView3D) view;
            page.onDragExit(dragList, x, y, screen);
        }
    }

    /**
     * Resets the drag state before forwarding, so the next drag starts with no page recorded.
     */
    public void onDropCompleted(View3D view, boolean successful) {
        mCurPage = -1;
        mIsPageSwitching = false;
        mDirection = DIRECTION.NONE;
        View3D current = getChildAt(getCurrentPage());
        if (current instanceof PageManagerView3D) {
            PageManagerView3D page = (PageManagerView3D) current;
            page.onDropCompleted(view, successful);
        }
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        // Raised here and lowered in onPageEndMoving, which also clears the switch direction.
        mIsPageSwitching = true;
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        mIsPageSwitching = false;
        mDirection = DIRECTION.NONE;
    }

    @Override
    protected void onPageStartMoving() {
        super.onPageStartMoving();
    }

    @Override
    public void onThemeChanged(String themePkgName, IconCache iconCache) {
        IndicatorView indicator = getIndicator();
        if (indicator instanceof DefaultIndicator3D) {
            ((DefaultIndicator3D) indicator).onThemeChanged(themePkgName, iconCache);
        } else if (indicator instanceof ContentIndicator3D) {
            ((ContentIndicator3D) indicator).onThemeChanged(themePkgName, iconCache);
        }
    }
}
