/*
 * Lays out one desktop page and keeps its items on the grid. Geometry methods turn cells into
 * pixel places, counting rows down from the top while pixels count up. Occupancy is never stored:
 * each query rebuilds a cell-to-child map from the children's ItemInfo, so the cell and span in
 * the info are what count. Adding and dropping write the cell and pixel place into the info and
 * save it through Root3D; createArea makes room for a drag and revertTempState undoes its
 * temporary moves. onDraw adds the editing frame and the drop outline, both drawn with one shared
 * nine-patch.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.CellLayout;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.util.ArrayList;

/**
 * One desktop page: a grid of Config.DesktopConfig cells (cellY 0 is the top row; y points up).
 * Items keep their cell and span in the ItemInfo under tag 0; while a drag reorders the page,
 * moved items carry a temporary cell (useTmpCoords) until the drop commits or reverts it.
 */
public class CellLayout3D extends ViewGroup3D {

    /**
     * Duration of the tweens that move items aside in createArea and back in revertTempState.
     */
    private static final float REORDER_DURATION = 0.2f;

    /**
     * Shared by every page and loaded on the first draw that needs it.
     */
    private static NinePatch sFrameBg;

    private final int mCountX = Config.DesktopConfig.sCellCountX;
    private final int mCountY = Config.DesktopConfig.sCellCountY;
    private final int mCellWidth = Config.sDesktopCellInfo.getWidth();
    /**
     * Grid and cell sizes are read from Config once, when the page is built; later Config changes
     * do not reach an existing page.
     */
    private final int mCellHeight = Config.sDesktopCellInfo.getHeight();

    private CellLayout m2DCellLayout;
    private boolean mPreviewState = false;
    private boolean mDrawFrameBg = true;
    private boolean mDragOverlapping = false;
    private float mFrameAlpha = 1f;
    /**
     * From alpha, to alpha, width and x of the highlighted band; a width of 0 draws no band.
     */
    private final float[] mHighLight = {0, 0, 0, 0};
    // cellX, cellY, spanX, spanY of the drop outline; cellX -1 hides it
    private final int[] mOutline = {-1, -1, 1, 1};
    private final int[] mTmpPoint = new int[2];
    private final Vector2 mTmpV = new Vector2();

    public CellLayout3D(String name) {
        super(name);
        mPaddingLeft = Config.DesktopConfig.sLeftPadding;
        mPaddingRight = Config.DesktopConfig.sRightPadding;
        mPaddingTop = Config.DesktopConfig.sTopPadding;
        // The bottom margin is added to the padding, so the grid starts above it.
        mPaddingBottom = Config.DesktopConfig.sBottomPadding + Config.DesktopConfig.sCellLayoutBottomMargin;
    }

    public CellLayout get2DCellLayout() {
        return m2DCellLayout;
    }

    public void set2DCellLayout(CellLayout cl) {
        m2DCellLayout = cl;
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public void setPreviewState(boolean preview) {
        mPreviewState = preview;
    }

    public boolean getPreviewState() {
        return mPreviewState;
    }

    public void enableDrawFrameBg(boolean enable) {
        mDrawFrameBg = enable;
    }

    /**
     * The band [x, x + width] of the frame is drawn brighter, at the mean of the two alphas.
     */
    public void setHighLightParam(float fromAlpha, float toAlpha, float width, float x) {
        mHighLight[0] = fromAlpha;
        mHighLight[1] = toAlpha;
        mHighLight[2] = width;
        mHighLight[3] = x;
    }

    /**
     * Alpha of the editing frame.
     */
    public void setAlpha(float alpha) {
        mFrameAlpha = alpha;
    }

    public void setIsDragOverlapping(boolean overlapping) {
        mDragOverlapping = overlapping;
        invalidate();
    }

    /**
     * Pages are deleted in the page manager, so a page itself shows no delete button to hide.
     */
    public void setEditDeleteButtonVisibility(boolean visible) {
    }

    // ---------------------------------------------------------------- geometry

    /**
     * Lower left corner of a cell.
     */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        result[0] = mPaddingLeft + cellX * mCellWidth;
        // Rows are flipped: with 4 rows of height 100 and bottom padding 20, cellY 0 gives y = 20
        // + 3 * 100 = 320.
        result[1] = mPaddingBottom + (mCountY - 1 - cellY) * mCellHeight;
    }

    /**
     * Where the view goes so that it is centred on its span.
     */
    public void cellToPoint(View3D v, int cellX, int cellY, int spanX, int spanY, Vector2 out) {
        // The centring offset uses integer division: a 2-cell span of width 100 and a view 150
        // wide give (200 - 150) / 2 = 25; y is taken from the span's lowest row, countY - cellY -
        // spanY.
        out.x = mPaddingLeft + cellX * mCellWidth + (spanX * mCellWidth - v.getWidth()) / 2;
        out.y = mPaddingBottom + (mCountY - cellY - spanY) * mCellHeight + (spanY * mCellHeight - v.getHeight()) / 2;
    }

    private float centerX(int cellX, int spanX) {
        // The centre can fall on a half cell, e.g. spanX 1 gives cellX + 0.5 cells.
        return mPaddingLeft + (cellX + spanX / 2f) * mCellWidth;
    }

    private float centerY(int cellY, int spanY) {
        return mPaddingBottom + (mCountY - cellY - spanY / 2f) * mCellHeight;
    }

    public float getDistanceFromCell(float x, float y, int[] cell) {
        // Distance from the centre of one cell, in the same page coordinates that cellToPoint
        // uses.
        final float dx = x - centerX(cell[0], 1);
        final float dy = y - centerY(cell[1], 1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Spans of a widget of the given pixel size, at least 1 and at most the grid.
     */
    public static int[] rectToCell(int width, int height, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        // At least 1, so the divisions below cannot divide by zero when the cell size is not set.
        final int cw = Math.max(1, Config.sDesktopCellInfo.getWidth());
        final int ch = Math.max(1, Config.sDesktopCellInfo.getHeight());
        // Ceiling division: width 250 with cells 100 wide gives (250 + 99) / 100 = 3.
        result[0] = Math.max(1, (width + cw - 1) / cw);
        result[1] = Math.max(1, (height + ch - 1) / ch);
        // Clamped only when the grid count is positive.
        if (Config.DesktopConfig.sCellCountX > 0) result[0] = Math.min(result[0], Config.DesktopConfig.sCellCountX);
        if (Config.DesktopConfig.sCellCountY > 0) result[1] = Math.min(result[1], Config.DesktopConfig.sCellCountY);
        return result;
    }

    /**
     * First free spanX x spanY area, rows from the top; occupied is indexed [x][y].
     */
    public static boolean findVacantCell(int[] vacant, int spanX, int spanY, int countX, int countY,
            boolean[][] occupied) {
        // Scans rows from the top and, in each row, from the left; the first fit wins. occupied
        // must be at least countX by countY.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isFree(occupied, x, y, spanX, spanY)) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isFree(boolean[][] occupied, int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (occupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- occupancy

    private static ItemInfo infoOf(View3D v) {
        // Children without an ItemInfo under tag 0 are skipped by every occupancy method.
        final Object tag = v != null ? v.getTag(0) : null;
        return tag instanceof ItemInfo ? (ItemInfo) tag : null;
    }

    /**
     * Which child covers each cell; with useTmp the temporary cells of a reorder count.
     */
    private View3D[][] buildMap(View3D ignore, boolean useTmp) {
        final View3D[][] map = new View3D[mCountX][mCountY];
        for (int i = 0; i < getChildCount(); i++) {
            final View3D child = getChildAt(i);
            final ItemInfo info = infoOf(child);
            if (child == ignore || info == null) {
                continue;
            }
            // Only items flagged useTmpCoords take their temporary cell, and only when useTmp is
            // asked for.
            final boolean tmp = useTmp && info.useTmpCoords;
            final int cx = tmp ? info.tmpCellX : info.cellX;
            final int cy = tmp ? info.tmpCellY : info.cellY;
            // Clipped to the grid, so an item lying partly off the page cannot index outside the
            // map; where items overlap, the later child holds the cell.
            for (int x = Math.max(0, cx); x < Math.min(mCountX, cx + info.spanX); x++) {
                for (int y = Math.max(0, cy); y < Math.min(mCountY, cy + info.spanY); y++) {
                    map[x][y] = child;
                }
            }
        }
        return map;
    }

    private boolean[][] occupied(View3D[][] map) {
        final boolean[][] occ = new boolean[mCountX][mCountY];
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                occ[x][y] = map[x][y] != null;
            }
        }
        return occ;
    }

    /** Sets the cells of the area that lie on the page. */
    private void mark(boolean[][] occ, int cellX, int cellY, int spanX, int spanY, boolean value) {
        for (int x = Math.max(0, cellX); x < Math.min(mCountX, cellX + spanX); x++) {
            for (int y = Math.max(0, cellY); y < Math.min(mCountY, cellY + spanY); y++) {
                occ[x][y] = value;
            }
        }
    }

    public View3D getChildAt(int cellX, int cellY) {
        if (cellX < 0 || cellY < 0 || cellX >= mCountX || cellY >= mCountY) {
            return null;
        }
        // The bounds check above is needed because indexing the map outside the grid would throw.
        return buildMap(null, false)[cellX][cellY];
    }

    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        return findVacantCell(cellXY, spanX, spanY, mCountX, mCountY, occupied(buildMap(null, false)));
    }

    /**
     * Number of places a spanX x spanY item still fits; vacant (may be null) gets the first.
     */
    public int getVacantCell(int[] vacant, int spanX, int spanY) {
        final boolean[][] occ = occupied(buildMap(null, false));
        int count = 0;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                // Placements are counted even when they overlap: an empty 4 x 4 grid holds a 2 x 2
                // item in 9 places.
                if (isFree(occ, x, y, spanX, spanY)) {
                    if (count == 0 && vacant != null) {
                        vacant[0] = x;
                        vacant[1] = y;
                    }
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The area whose centre is nearest to the point, occupied or not.
     */
    public int[] findNearestArea(int px, int py, int spanX, int spanY, int[] result) {
        // Passes no occupancy, so occupied areas compete too; -1, -1 only when the span is larger
        // than the grid.
        return findNearest(px, py, spanX, spanY, null, result);
    }

    /**
     * The free area nearest to the point (x, y); -1, -1 when none is free.
     */
    public int[] findNearestAreaAvailable(int x, int y, int spanX, int spanY, int[] cellXY) {
        return findNearest(x, y, spanX, spanY, occupied(buildMap(null, false)), cellXY);
    }

    private int[] findNearest(float px, float py, int spanX, int spanY, boolean[][] occ, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        result[0] = -1;
        result[1] = -1;
        // Squared distances are compared, which picks the same area as true distances without the
        // square root; the strict < keeps the first area in scan order on a tie.
        float best = Float.MAX_VALUE;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (occ != null && !isFree(occ, x, y, spanX, spanY)) {
                    continue;
                }
                final float dx = px - centerX(x, spanX);
                final float dy = py - centerY(y, spanY);
                final float d = dx * dx + dy * dy;
                if (d < best) {
                    best = d;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        return result;
    }

    public boolean isNearestDropLocationOccupied(int px, int py, int spanX, int spanY, View3D dragView,
            int[] result) {
        // The nearest area is chosen regardless of occupancy, then checked against temporary cells
        // with the dragged view left out, so its own old cells count as free; a span too big for
        // the grid counts as occupied.
        result = findNearestArea(px, py, spanX, spanY, result);
        if (result[0] < 0) {
            return true;
        }
        final View3D[][] map = buildMap(dragView, true);
        for (int x = result[0]; x < result[0] + spanX; x++) {
            for (int y = result[1]; y < result[1] + spanY; y++) {
                if (map[x][y] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- adding

    /**
     * Puts the view on its span at (cellX, cellY) and records cell and pixel place in its
     * ItemInfo. Fails only outside the grid.
     */
    public boolean addView(View3D view, int cellX, int cellY) {
        final ItemInfo info = infoOf(view);
        final int spanX = info != null ? info.spanX : 1;
        final int spanY = info != null ? info.spanY : 1;
        // The whole span must fit: a 2-wide item at cellX 3 of a 4-wide grid is refused.
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return false;
        }
        cellToPoint(view, cellX, cellY, spanX, spanY, mTmpV);
        view.setPosition(mTmpV.x, mTmpV.y);
        if (info != null) {
            info.cellX = cellX;
            info.cellY = cellY;
            info.useTmpCoords = false;
            info.x = (int) mTmpV.x;
            info.y = (int) mTmpV.y;
        }
        // A view that is already a child is only placed again, not added twice.
        if (view.getParent() != this) {
            addView(view);
        }
        return true;
    }

    /**
     * Adds the view at the first free place of its span.
     */
    public boolean addToList(View3D view) {
        final ItemInfo info = infoOf(view);
        final int[] cell = new int[2];
        // A view without an ItemInfo is treated as 1 x 1.
        if (!findCellForSpan(cell, info != null ? info.spanX : 1, info != null ? info.spanY : 1)) {
            return false;
        }
        return addView(view, cell[0], cell[1]);
    }

    /**
     * Drops the dragged view(s) on the cell of this page (screen) and saves them; the view keeps
     * its on-screen place until startDropEndAnimation moves it in.
     */
    public boolean dropItem(ArrayList<View3D> list, int cellX, int cellY, int screen) {
        boolean ret = false;
        for (View3D v : list) {
            final ItemInfo info = infoOf(v);
            if (info == null) {
                continue;
            }
            final int oldScreen = info.screen;
            final long oldContainer = info.container;
            mTmpV.set(0, 0);
            // The on-screen place, in the parent's coordinates, is taken before addView moves the
            // view; afterwards it is turned into this page's local coordinates so the view stays
            // where it was dropped.
            v.toParentCoordinates(mTmpV);
            final float sx = mTmpV.x, sy = mTmpV.y;
            info.screen = screen;
            if (addView(v, cellX, cellY)) {
                mTmpV.set(sx, sy);
                toLocalCoordinates(mTmpV);
                v.setPosition(mTmpV.x, mTmpV.y);
                // The old screen is passed on only when the old container was -100, the container
                // the save writes to; otherwise -1 skips removing a widget host view from an old
                // screen.
                saveItem(info, oldContainer == -100 ? oldScreen : -1);
                ret = true;
            } else {
                // A failed add restores the screen and saves nothing.
                info.screen = oldScreen;
            }
        }
        return ret;
    }

    private void saveItem(ItemInfo info, int oldScreen) {
        Root3D.addOrMoveDB(info, -100);
        if (info instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) info).hostView != null) {
            final LauncherAppWidgetInfo wi = (LauncherAppWidgetInfo) info;
            // The host view leaves the old screen's layout before it is added again, so it is not
            // shown in two places.
            if (oldScreen >= 0) {
                SendMsgToAndroid.removeInCellLayout(wi.hostView, oldScreen);
            }
            SendMsgToAndroid.addViewToCellLayout(wi.hostView);
        }
    }

    public void startDropEndAnimation(View3D view) {
        final ItemInfo info = infoOf(view);
        // Tweens from the drop place set in dropItem to the pixel place saved in the info, and
        // only while the view is still on this page.
        if (info != null && view.getParent() == this) {
            view.setScale(1, 1);
            view.startTween(view.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.3f, info.x, info.y, 0));
        }
    }

    // ---------------------------------------------------------------- drag and reorder

    /**
     * Finds the area for a span near the point and makes room by moving the items in it to the
     * nearest free places. mode 0 (drag over) moves them only for now (temporary cells), mode 1
     * (drop) and 2 (drop from outside) move them for good and save them. Gives -1, -1 when the
     * items cannot all be moved.
     */
    public int[] createArea(int px, int py, int minSpanX, int minSpanY, int spanX, int spanY,
            View3D dragView, int[] result, int[] resultSpan, int mode) {
        // Reverting first makes each call start from the saved cells, so temporary moves from
        // earlier drag steps do not pile up.
        revertTempState();
        result = findNearestArea(px, py, spanX, spanY, result);
        if (resultSpan != null) {
            resultSpan[0] = spanX;
            resultSpan[1] = spanY;
        }
        if (result[0] < 0) {
            return result;
        }
        // Saved cells only, with the dragged view left out, so the dragged item's own cells count
        // as free.
        final View3D[][] map = buildMap(dragView, false);
        final ArrayList<View3D> moved = new ArrayList<View3D>();
        for (int x = result[0]; x < result[0] + spanX; x++) {
            for (int y = result[1]; y < result[1] + spanY; y++) {
                // An item spanning several cells shows up in each of them; the contains check
                // keeps it once.
                if (map[x][y] != null && !moved.contains(map[x][y])) {
                    moved.add(map[x][y]);
                }
            }
        }
        if (moved.isEmpty()) {
            return result;
        }
        final boolean[][] occ = occupied(map);
        for (View3D v : moved) {
            final ItemInfo info = infoOf(v);
            // The displaced items' cells are freed, then the target area is reserved, so none of
            // them can land back in it.
            mark(occ, info.cellX, info.cellY, info.spanX, info.spanY, false);
        }
        mark(occ, result[0], result[1], spanX, spanY, true);
        final int[][] cells = new int[moved.size()][];
        for (int i = 0; i < moved.size(); i++) {
            final ItemInfo info = infoOf(moved.get(i));
            // Each displaced item goes to the free area nearest its own centre, in the order
            // found; marking each choice keeps later items off it. A failure returns before any
            // info or tween changes.
            final int[] c = findNearest(centerX(info.cellX, info.spanX), centerY(info.cellY, info.spanY),
                    info.spanX, info.spanY, occ, null);
            if (c[0] < 0) {
                result[0] = result[1] = -1;
                return result;
            }
            mark(occ, c[0], c[1], info.spanX, info.spanY, true);
            cells[i] = c;
        }
        // Without a parent the screen is -1: in modes 1 and 2 the new cells are kept in the info
        // but not saved.
        final int screen = getParent() != null ? getParent().getViewIndex(this) : -1;
        for (int i = 0; i < moved.size(); i++) {
            final View3D v = moved.get(i);
            final ItemInfo info = infoOf(v);
            cellToPoint(v, cells[i][0], cells[i][1], info.spanX, info.spanY, mTmpV);
            if (mode == 0) {
                // Mode 0 touches only the temporary fields, which revertTempState or the next call
                // undoes.
                info.useTmpCoords = true;
                info.tmpCellX = cells[i][0];
                info.tmpCellY = cells[i][1];
            } else {
                info.cellX = cells[i][0];
                info.cellY = cells[i][1];
                info.x = (int) mTmpV.x;
                info.y = (int) mTmpV.y;
                if (screen >= 0) {
                    info.screen = screen;
                    saveItem(info, screen);
                }
            }
            // In every mode the item is tweened to the pixel place of its new cell.
            v.startTween(v.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, REORDER_DURATION, mTmpV.x, mTmpV.y, 0));
        }
        return result;
    }

    /**
     * Puts every item moved for now by a drag back on its own cell.
     */
    public void revertTempState() {
        for (int i = 0; i < getChildCount(); i++) {
            final View3D v = getChildAt(i);
            final ItemInfo info = infoOf(v);
            if (info != null && info.useTmpCoords) {
                info.useTmpCoords = false;
                // The temporary cells are reset to the saved ones and the view tweens back to the
                // saved pixel place.
                info.tmpCellX = info.cellX;
                info.tmpCellY = info.cellY;
                v.startTween(v.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, REORDER_DURATION, info.x, info.y, 0));
            }
        }
    }

    /**
     * Shows where the dragged item would land.
     */
    public void visualizeDropLocation(View3D v, Bitmap dragOutline, int originX, int originY, int cellX,
            int cellY, int spanX, int spanY, boolean resize, Point dragOffset, Rect dragRegion) {
        // Only the cell and span are kept; onDraw draws the outline from them, and the other
        // arguments are not used.
        mOutline[0] = cellX;
        mOutline[1] = cellY;
        mOutline[2] = spanX;
        mOutline[3] = spanY;
        invalidate();
    }

    public void clearDragOutlines() {
        // A negative cellX alone hides the outline in onDraw.
        mOutline[0] = -1;
        invalidate();
    }

    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
        clearDragOutlines();
    }

    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
        clearDragOutlines();
        revertTempState();
    }

    public void onDropCompleted(View3D view, boolean success) {
        clearDragOutlines();
        // On a failed drop the items moved for now go back; on success they are left where they
        // are.
        if (!success) {
            revertTempState();
        }
    }

    // ---------------------------------------------------------------- items and database

    /**
     * Collects (after clearing the list) the items of the package; matching folder contents are
     * removed inside the folder.
     */
    public void findToRemoveLists(ArrayList<View3D> lists, String packageName) {
        // The list is cleared first, so it holds only this page's matches.
        lists.clear();
        for (int i = 0; i < getChildCount(); i++) {
            final View3D child = getChildAt(i);
            final ItemInfo lp = infoOf(child);
            ComponentName cmp = null;
            if (lp instanceof ShortcutInfo && ((ShortcutInfo) lp).intent != null) {
                cmp = ((ShortcutInfo) lp).intent.getComponent();
            } else if (lp instanceof LauncherAppWidgetInfo) {
                cmp = ((LauncherAppWidgetInfo) lp).provider;
            } else if (lp instanceof FolderInfo) {
                // A folder is never added to the list itself; its matching contents are handled
                // inside the folder.
                FolderInfo.findToRemoveInfolder(lp, packageName);
            }
            // Shortcuts and widgets match when their component's package equals packageName.
            if (cmp != null && packageName.equals(cmp.getPackageName())) {
                lists.add(child);
            }
        }
    }

    /**
     * Refreshes title and icon of the shortcuts that start the updated app.
     */
    public void updateSinglePackage(ApplicationInfo app) {
        // Without a component there is nothing to match shortcuts against.
        if (app.intent == null || app.intent.getComponent() == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View3D child = getChildAt(i);
            final ItemInfo lp = infoOf(child);
            if (child instanceof IconView3D && lp instanceof ShortcutInfo) {
                final ShortcutInfo si = (ShortcutInfo) lp;
                if (si.intent != null && app.intent.getComponent().equals(si.intent.getComponent())) {
                    si.title = app.title;
                    final IconView3D iv = (IconView3D) child;
                    iv.setIconTr(com.mellario.launcher3d.pbc.util.PackerUtil.findIconRegion(si));
                    iv.setTitleWithItemInfo(-100, si);
                }
            }
        }
    }

    public void removeAllChildrenFromDB() {
        for (int i = 0; i < getChildCount(); i++) {
            final ItemInfo info = infoOf(getChildAt(i));
            if (info != null) {
                Root3D.deleteFromDB(info);
            }
        }
    }

    public void updateAllChildrenScreenIndexInDB() {
        final int screen = getParent() != null ? getParent().getViewIndex(this) : -1;
        // A page that is not attached has no screen index, so nothing is changed.
        if (screen < 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final ItemInfo info = infoOf(getChildAt(i));
            if (info != null) {
                info.screen = screen;
                // Every child with an info is saved again under this page's current index, e.g.
                // after pages have been reordered.
                Root3D.addOrMoveDB(info, -100);
            }
        }
    }

    public boolean specialWidgetHasAdded(int appWidgetId) {
        for (int i = 0; i < getChildCount(); i++) {
            final ItemInfo info = infoOf(getChildAt(i));
            // True as soon as any child is a widget with this id.
            if (info instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) info).appWidgetId == appWidgetId) {
                return true;
            }
        }
        return false;
    }

    public boolean specialWidgetHasAdded(ComponentName cmp) {
        for (int i = 0; i < getChildCount(); i++) {
            final ItemInfo info = infoOf(getChildAt(i));
            // True as soon as any child is a widget from this provider.
            if (info instanceof LauncherAppWidgetInfo && cmp.equals(((LauncherAppWidgetInfo) info).provider)) {
                return true;
            }
        }
        return false;
    }

    public boolean specialFakeViewHasAdded(ComponentName cmp) {
        for (int i = 0; i < getChildCount(); i++) {
            final ItemInfo info = infoOf(getChildAt(i));
            // True as soon as any shortcut on the page starts this component.
            if (info instanceof ShortcutInfo && ((ShortcutInfo) info).intent != null
                    && cmp.equals(((ShortcutInfo) info).intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(SpriteBatch batch, float parentAlpha, boolean t) {
        super.onDraw(batch, parentAlpha, t);
        // The frame shows only in the preview state with the frame enabled; with neither frame nor
        // outline nothing is drawn beyond the children.
        final boolean frame = mPreviewState && mDrawFrameBg;
        if (!frame && mOutline[0] < 0) {
            return;
        }
        if (sFrameBg == null) {
            sFrameBg = TextureRegionUtil.createNinePatchFromRes(R.drawable.editing_screen_bg);
        }
        final Color c = batch.getColor();
        // The batch colour is saved and set back at the end, because each draw below tints it.
        final float r = c.r, g = c.g, b = c.b, a = c.a;
        if (frame) {
            // The frame reaches past the grid by the editing-screen paddings on every side.
            final float fx = getX() + mPaddingLeft - Config.DesktopConfig.sEditingScreenLeftPadding;
            final float fy = getY() + mPaddingBottom - Config.DesktopConfig.sEditingScreenBottomPadding;
            final float fw = mCountX * mCellWidth + Config.DesktopConfig.sEditingScreenLeftPadding
                    + Config.DesktopConfig.sEditingScreenRightPadding;
            final float fh = mCountY * mCellHeight + Config.DesktopConfig.sEditingScreenTopPadding
                    + Config.DesktopConfig.sEditingScreenBottomPadding;
            // Full alpha while a drag overlaps the page; otherwise the alpha from setAlpha.
            final float fa = mDragOverlapping ? 1f : mFrameAlpha;
            // All four channels are scaled by the alpha, so the frame fades as a whole.
            batch.setColor(r * fa, g * fa, b * fa, a * fa);
            sFrameBg.draw(batch, fx, fy, fw, fh);
            if (mHighLight[2] > 0) {
                // The band is drawn at the mean of the two alphas, at mHighLight[3] from the
                // page's x, over the frame's full height.
                final float hl = (mHighLight[0] + mHighLight[1]) / 2;
                batch.setColor(r * hl, g * hl, b * hl, a * hl);
                sFrameBg.draw(batch, getX() + mHighLight[3], fy, mHighLight[2], fh);
            }
        }
        if (mOutline[0] >= 0) {
            // the outline covers the span, whose lowest row is cellY + spanY - 1
            cellToPoint(mOutline[0], mOutline[1] + mOutline[3] - 1, mTmpPoint);
            // The outline is the frame nine-patch at half strength; cell (1, 0) with span 2 x 2 on
            // 4 rows gives a lowest row of 1 and y = paddingBottom + 2 * cellHeight.
            batch.setColor(r * 0.5f, g * 0.5f, b * 0.5f, a * 0.5f);
            sFrameBg.draw(batch, getX() + mTmpPoint[0], getY() + mTmpPoint[1], mOutline[2] * mCellWidth,
                    mOutline[3] * mCellHeight);
        }
        batch.setColor(r, g, b, a);
    }
}
