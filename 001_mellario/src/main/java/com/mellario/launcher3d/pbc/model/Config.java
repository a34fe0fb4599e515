/*
 * Holds launcher layout settings in static fields, grouped by screen area: desktop, dockbar,
 * folder, preview, theme menu and all-apps. It turns them into per-area cell geometry.
 * initCellInfo copies each area's CellConfig into its shared CellInfo. updateCellInfo then takes
 * the screen size in pixels, picks grid rows and columns where they are unset, and divides the
 * screen into cells. It also sizes the dockbar and folder cells from the desktop icon size.
 * CellInfo computes text height and icon size lazily on the first getter call and caches them, so
 * a cell's height must be set before those getters run.
 */
package com.mellario.launcher3d.pbc.model;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.launcher3d.pbc.LauncherModel;
import com.mellario.launcher3d.pbc.util.DisplayUtil;

public class Config {

    public static final String TAG = "Model.Config";
    public static final boolean DEBUG = true;

    /**
     * Thresholds on the content width-to-height ratio: a ratio below MIN_SCALE gives 5 rows, and a
     * ratio above MAX_SCALE (on screens wider than 640 px) gives 5 columns; anything between gives
     * a 4x4 grid.
     */
    private static final float MIN_SCALE = 0.64f;
    private static final float MAX_SCALE = 0.70f;

    /**
     * Mutable static defaults for the style package name and density string, read and written
     * directly by other code.
     */
    public static class StyleConfig {
        public static String sDefaultStyle = "com.mellario.launcher3d.style.s5";
        public static String sDefaultDensity = "";
    }

    /**
     * Per-area cell settings as configured; sizes and paddings here are unscaled and get
     * multiplied by screen density in the CellInfo getters. Shadow, ellipsize, bold and text
     * colour fields are not copied by fetchCellInfo.
     */
    public static class CellConfig {
        public int mIconSize = -1; // -1 is auto detect
        public float mIconScale;
        public int mTextSize;
        public int mTextLine;
        public int mIconTextPadding;
        public boolean mTextBg;
        public int mShadowColor;
        public float mShadowDx;
        public float mShadowDy;
        public float mShadowRadius;

        public TextUtils.TruncateAt mEllipsize;

        public boolean mTextBold;
        public int mTextPadding;
        public int mTextColor;
        public int mTextLinePadding;

        public Typeface mTypeface = Typeface.DEFAULT;

        /**
         * Copies the fields CellInfo uses into dst and refreshes its density; the text background
         * Drawable is handed over only when mTextBg is true, otherwise dst gets null. Cached text
         * height, icon size and padding already computed in dst are not cleared by this copy.
         */
        private void fetchCellInfo(CellInfo dst, Drawable textBgTemplate) {
            dst.mDensity = DisplayUtil.getDensity();
            dst.mIconSize = mIconSize;
            dst.mIconScale = mIconScale;
            dst.mTextSize = mTextSize;
            dst.mTextLine = mTextLine;

            dst.mTextPadding = mTextPadding;
            dst.mTextLinePadding = mTextLinePadding;
            dst.mIconTextPadding = mIconTextPadding;
            dst.mTypeface = mTypeface;
            dst.mTextBg = mTextBg ? textBgTemplate : null;
        }
    }

    /**
     * The settings actually read for the desktop are in the static sCellConfig instance, not in
     * instance fields inherited from CellConfig; the same pattern holds for the other area
     * configs.
     */
    public static class DesktopConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        public static boolean sSwitchStyle = true;

        /**
         * Zero means "auto-detect": autoDetectRowsColumns replaces both counts when either is
         * zero.
         */
        public static int sCellCountX;
        public static int sCellCountY;
        public static int sDefaultEffectType;
        public static boolean sHomeScreenIconEnable = true;
        public static boolean sLoopSupport = true;
        public static int sDefaultScreens;
        public static int sDefaultHomeScreen;
        public static int sLeftPadding = 0;
        public static int sRightPadding = 0;
        public static int sTopPadding = 0;
        public static int sBottomPadding = 0;
        public static int sEditingScreenLeftPadding = 0;
        public static int sEditingScreenRightPadding = 0;
        public static int sEditingScreenTopPadding = 0;
        public static int sEditingScreenBottomPadding = 0;
        public static int sIndicatorHeight = 0;
        public static int sDragBorderWith;
        public static boolean sWallpaperScroll = false;
        public static int sCellLayoutBottomMargin;
        public static boolean sVerticalMenu = false;
        // 页面翻转阀值
        public static float sFlipDistance = 0.5f;

        public static int sBindAppStartScreen = 1;
    }

    public static class DockbarConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        /**
         * Written by updateCellInfo with the desktop cell height, so it is only meaningful after
         * that call.
         */
        public static int sDockbarHeight;
        public static int sCellCountX;
        public static int sCellCountY;
        public static int sLeftPadding;
        public static int sRightPadding;
        public static int sTopPadding;
        public static int sBottomPadding;
        public static int sCellAllAppIndex;
    }

    public static class FolderConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        /**
         * Fraction of screen width and height given to the folder grid in updateCellInfo.
         */
        public static float sFolderWightScaleFactor;
        /**
         * A value above zero enables folder cell sizing in updateCellInfo, which also derives
         * sMaxCellCountY.
         */
        public static int sMaxCellCountX;
        public static int sMaxCellCountY;
        public static boolean sFolderAddButton;
        public static int sFolderIconType;
        public static int sFodlerScrollBarWidth;
        public static int sFolderScrollBarBGWidth;
        public static int sFolderScrollBarColor;
        public static int sFolderScrollBarWidth;


        public static float SIconScaleFactor;
        public static float sFolderTimeSpace;
        public static float sFolderIconAminStartDurationBase;
        public static float sFolderIconAminDuration;


        public static int sFolderTitleColor;
        public static int sFolderTitlefontsize;
        public static int sFolderTitleTextPadding;
        public static int sFolderTitleTextPaddingLeft;
        public static int sFolderTitleTextPaddingRight;
        public static int sFolderTitleTextPaddingTop;
        public static int sFolderTitleTextPaddingBottom;

        public static int sFolderTitleBottom;

        public static int sFolderPaddingBottom;
        public static int sFolderPaddingTop;
        public static int sFolderPaddingLeft;
        public static int sFolderPaddingRight;

        public static int sFolderTitleWidth;
        public static int sFolderTitleHeight;
    }

    public static class PreviewConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        public static int sPreviewHeight;
        public static int sCellCountX;
        public static int sLeftPadding;
        public static int sRightPadding;
        public static int sTopPadding;
        public static int sBottomPadding;
    }

    public static class ThemeMenuConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        public static int sThemeHeight;
        public static int sCellCountX;
        public static int sLeftPadding;
        public static int sRightPadding;
        public static int sTopPadding;
        public static int sBottomPadding;
    }

    public static class AllappConfig extends CellConfig {
        public static CellConfig sCellConfig = new CellConfig();
        public static int sCellCountX;
        public static int sCellCountY;
        public static int sIndicatorHeight;
        public static int sBackgroundColor = 0;
        public static int sDefaultEffectType = 7;
        public static boolean sLoopSupport = true;
        public static int sTabBarHeight;
        public static boolean sEnableAppHostBar = true;
        public static int sPaddingTop = 0;
        public static int sPaddingBottom = 0;
    }

    /**
     * Geometry of one cell for one screen area. The value -1 in width, height, icon size and text
     * height marks "unset" or "not yet computed". Raw sizes are stored unscaled, and getters
     * multiply them by mDensity.
     */
    public static class CellInfo {
        private int mCellWidth = -1;
        private int mCellHeight = -1;
        /**
         * Density multiplier taken at construction and refreshed by fetchCellInfo.
         */
        private float mDensity = DisplayUtil.getDensity();

        private int mIconSize = -1; // -1 is auto detect
        private float mIconScale;
        private int mTextSize;
        private int mTextLine;
        private int mIconTextPadding;

        private int mTextPadding;
        private int mTextLinePadding;
        private Drawable mTextBg;

        private Typeface mTypeface;
        private int mTextHeight = -1;
        /**
         * Padding of the text background Drawable, read once by initPadding and kept afterwards.
         */
        private Rect mPadding = null;

        /**
         * Fits the icon into the cell above the text. For example, with a 180x240 cell, scale 0.7,
         * text height 36 and icon-text padding 6: minDim is 180, icon is 126, text plus padding is
         * 42, total is 168, offset is round(37.8)=38, and the limit is 240-38=202, so 126 stays.
         * With a cell height of 190 the limit is 152, 168 exceeds it, and the icon shrinks to
         * 152-42=110. mTextHeight must already be computed, which getIconSize ensures.
         */
        private void calcIconSize() {
            // Runs only in auto mode. Once set, the value is cached, and updateCellSize does not
            // reset it, so later cell size changes leave the icon size as first computed.
            if (mIconSize == -1) {
                checkSizeSet();
                final int minDim = Math.min(mCellWidth, mCellHeight);

                // icon area
                int iconSize = Math.round(minDim * mIconScale);

                // text area
                int textHeightAndPadding = mTextHeight + getIconTextPadding();

                int totalHeight = textHeightAndPadding + iconSize;

                final int offset = Math.round(minDim * (1 - mIconScale) * mIconScale);

                // we need make sure icon and text will not overlap with each other
                if (totalHeight > mCellHeight - offset) {
                    iconSize = mCellHeight - offset - textHeightAndPadding;
                }

                mIconSize = iconSize;
                if (DEBUG) {
                    Log.i(TAG, "mIconSize = " + mIconSize);
                    Log.i(TAG, "mTextHeight = " + mTextHeight);
                    Log.i(TAG, "mCellWidth = " + mCellWidth);
                    Log.i(TAG, "mCellHeight = " + mCellHeight);
                    Log.i(TAG, "mIconScale = " + mIconScale);
                    Log.i(TAG, "mDensity = " + mDensity);
                }
            }
        }

        /**
         * Text height is the line count times the density-scaled text size. For example, size 12
         * at density 3 gives 36 per line, and 2 lines give 72. The font metrics are only logged;
         * the result does not depend on them. The value is cached once computed.
         */
        private void calcTextHeight() {
            if (mTextHeight == -1) {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(getTextSize());
                textPaint.setTypeface(mTypeface);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                if (DEBUG) {
                    Log.i(TAG, "FontMetrics, ascent = " + fontMetrics.ascent + ", descent = " + fontMetrics.descent
                            + ", top = " + fontMetrics.top + " , bottom = " + fontMetrics.bottom + ", leading = "
                            + fontMetrics.leading);
                }

                final float interval = -fontMetrics.ascent + fontMetrics.descent;
                int fontHeight = (int) (interval + 0.5f);

                // each line takes the text size as its height
                int lineHeigth = getTextSize();
                mTextHeight = mTextLine * lineHeigth;
            }
        }

        /**
         * With no text background, mPadding stays null and getTextPadding falls back to the scaled
         * padding alone.
         */
        private void initPadding() {
            if (mTextBg == null) {
                return;
            }

            if (mPadding == null) {
                mPadding = new Rect();
                mTextBg.getPadding(mPadding);
            }
        }

        public int getWidth() {
            return mCellWidth;
        }

        public CellInfo setWidth(int width) {
            mCellWidth = width;
            return this;
        }

        public int getHeight() {
            return mCellHeight;
        }

        public CellInfo setHeight(int height) {
            mCellHeight = height;
            return this;
        }

        /**
         * Computes text height before icon size, because calcIconSize subtracts the text height
         * from the cell height.
         */
        public int getIconSize() {
            calcTextHeight();
            calcIconSize();
            return mIconSize;
        }

        public CellInfo setIconSize(int iconSize) {
            Log.i(TAG, "setIconSize mIconSize = " + iconSize);
            mIconSize = iconSize;
            return this;
        }

        public float getIconScale() {
            return mIconScale;
        }

        public CellInfo setIconScale(float iconScale) {
            mIconScale = iconScale;
            return this;
        }

        /**
         * Rounded to the nearest pixel after density scaling, e.g. 2 at density 2.75 gives
         * round(5.5)=6.
         */
        public int getIconTextPadding() {
            return Math.round(mIconTextPadding * mDensity);
        }

        public CellInfo setIconTextPadding(int iconTextPadding) {
            mIconTextPadding = iconTextPadding;
            return this;
        }

        public int getTextLine() {
            return mTextLine;
        }

        public CellInfo setTextLine(int textLine) {
            mTextLine = textLine;
            return this;
        }

        @Deprecated
        public int getTextLinePadding() {
            return Math.round(mTextLinePadding * mDensity);
        }

        @Deprecated
        public CellInfo setTextLinePadding(int textLinePadding) {
            mTextLinePadding = textLinePadding;
            return this;
        }

        public int getTextSize() {
            return Math.round(mTextSize * mDensity);
        }

        public CellInfo setTextSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        /**
         * Uses the larger of the density-scaled padding (truncated, not rounded) and the
         * background's left padding. For example, 4 at density 2.5 gives 10; a background with
         * left padding 12 raises it to 12.
         */
        public int getTextPadding() {
            initPadding();

            int ret = (int) (mTextPadding * mDensity);
            if (mPadding != null && mPadding.left > ret) {
                ret = mPadding.left;
            }

            return ret;
        }

        public CellInfo setTextPadding(int textPadding) {
            mTextPadding = textPadding;
            return this;
        }

        public int getTextHeight() {
            calcTextHeight();
            return mTextHeight;
        }

        /**
         * Subtracts the same text padding on both sides, e.g. 270 - 2*12 = 246.
         */
        public int getTextWidth() {
            checkSizeSet();
            return mCellWidth - getTextPadding() * 2;
        }

        public Typeface getTypeface() {
            return mTypeface;
        }

        public CellInfo setTypeface(Typeface typeface) {
            mTypeface = typeface;
            return this;
        }

        public Drawable getTextBg() {
            return mTextBg;
        }

        public CellInfo setTextBg(Drawable textBg) {
            mTextBg = textBg;
            return this;
        }

        /**
         * Only the height is checked; a width still at -1 passes this check.
         */
        private void checkSizeSet() {
            if (mCellHeight < 0) {
                throw new ArithmeticException("mCellHeight not init!");
            }
        }

        /**
         * Replaces both dimensions without clearing the cached icon size or text height.
         */
        public void updateCellSize(int cellWidth, int cellHeight) {
            mCellWidth = cellWidth;
            mCellHeight = cellHeight;
            if (DEBUG) {
                Log.i(TAG, "Cell = " + cellWidth + "," + cellHeight);
            }
        }
    }

    /**
     * One shared CellInfo per area, filled by initCellInfo and sized by updateCellInfo.
     */
    public static CellInfo sAllappCellInfo = new CellInfo();
    public static CellInfo sDesktopCellInfo = new CellInfo();
    public static CellInfo sDockbarCellInfo = new CellInfo();
    public static CellInfo sPreviewCellInfo = new CellInfo();
    public static CellInfo sFolderCellInfo = new CellInfo();
    public static CellInfo sThemeMenuCellInfo = new CellInfo();

    /**
     * Ratio of desktop content width to height after paddings and the indicator. For example,
     * 1080x1920 with all of them zero gives 0.5625. If the paddings use up the whole height, the
     * float division yields Infinity or NaN rather than throwing.
     */
    private static float getDesktopContentScale(int width, int height) {
        int contentWidth = width - DesktopConfig.sLeftPadding - DesktopConfig.sRightPadding;
        int contentHeight = height - DesktopConfig.sTopPadding - DesktopConfig.sBottomPadding
                - DesktopConfig.sIndicatorHeight;
        float cs = (float) contentWidth / contentHeight;
        if (DEBUG) {
            Log.i(TAG, "getDesktopContentScale w = " + contentWidth + ", h = " + contentHeight + ", scale = " + cs);
        }
        return cs;
    }

    /**
     * A ratio under 0.64 means a tall area, so 5 rows are used; 0.5625 from the 1080x1920 example
     * gives 5 rows.
     */
    private static int getDesktopRows(int width, int height) {
        float cs = getDesktopContentScale(width, height);
        int rows;
        if (cs < Config.MIN_SCALE) {
            rows = 5;
        } else {
            rows = 4;
        }
        return rows;
    }

    /**
     * Screens at most 640 px wide always get 4 columns. Wider screens get 5 only when the ratio
     * exceeds 0.70, so 1080x1920 gets 4 columns. A NaN ratio fails the comparison and also gives
     * 4.
     */
    private static int getDesktopColumns(int width, int height) {
        int columns;
        float cs = getDesktopContentScale(width, height);
        if (width <= 640) {
            columns = 4;
        } else {
            if (cs > MAX_SCALE) {
                columns = 5;
            } else {
                columns = 4;
            }
        }
        return columns;
    }

    /**
     * Unlike the desktop, the full width is used with no side paddings, and the height loses the
     * top and bottom paddings and the indicator.
     */
    private static float getAllappContentScale(int width, int height) {
        int contentWidth = width;
        int contentHeight = height - AllappConfig.sPaddingTop
                - AllappConfig.sPaddingBottom
                - AllappConfig.sIndicatorHeight;
        float cs = (float) contentWidth / contentHeight;
        if (DEBUG) {
            Log.i(TAG, "getAllappContentScale w = " + contentWidth + ", h = " + contentHeight + ", scale = " + cs);
        }
        return cs;
    }

    private static int getAllappRows(int width, int height) {
        float cs = getAllappContentScale(width, height);
        int rows;
        if (cs < Config.MIN_SCALE) {
            rows = 5;
        } else {
            rows = 4;
        }
        return rows;
    }

    private static int getAllappColumns(int width, int height) {
        int columns;
        float cs = getAllappContentScale(width, height);
        if (width <= 640) {
            columns = 4;
        } else {
            if (cs > MAX_SCALE) {
                columns = 5;
            } else {
                columns = 4;
            }
        }
        return columns;
    }

    /**
     * Desktop counts are passed to LauncherModel on every call, detected or not; all-apps counts
     * are only stored here.
     */
    private static void autoDetectRowsColumns(int width, int height) {
        if (DesktopConfig.sCellCountX == 0 || DesktopConfig.sCellCountY == 0) {
            DesktopConfig.sCellCountX = getDesktopColumns(width, height);
            DesktopConfig.sCellCountY = getDesktopRows(width, height);
        }
        LauncherModel.updateWorkspaceLayoutCells(DesktopConfig.sCellCountX, DesktopConfig.sCellCountY);

        if (AllappConfig.sCellCountX == 0 || AllappConfig.sCellCountY == 0) {
            AllappConfig.sCellCountX = getAllappColumns(width, height);
            AllappConfig.sCellCountY = getAllappRows(width, height);
        }
    }

    // only fills in cell configs whose icon scale is not set yet
    private static void applyIconScale(float iconScale) {
        // A scale of zero counts as unset. The theme menu config is not set by this method.
        if (DesktopConfig.sCellConfig.mIconScale == 0) {
            DesktopConfig.sCellConfig.mIconScale = iconScale;
        }

        if (AllappConfig.sCellConfig.mIconScale == 0) {
            AllappConfig.sCellConfig.mIconScale = iconScale;
        }

        if (DockbarConfig.sCellConfig.mIconScale == 0) {
            DockbarConfig.sCellConfig.mIconScale = iconScale;
        }

        if (FolderConfig.sCellConfig.mIconScale == 0) {
            FolderConfig.sCellConfig.mIconScale = iconScale;
        }

        if (PreviewConfig.sCellConfig.mIconScale == 0) {
            PreviewConfig.sCellConfig.mIconScale = iconScale;
        }
    }

    /**
     * Sums the squared pixel dimensions. At 480x854 the sum is 959716, below the threshold, so the
     * scale is 0.7. At 720x1280 the sum is exactly 2156800, which is not below it, so the scale is
     * 0.6, as for 1080x1920 (4852800). Scales reach the CellInfo objects only through a later
     * initCellInfo.
     */
    public static void autoDetectIconScale(int width, int height) {
        // compared against the squared screen diagonal
        int threshold = 2156800;
        int space = width * width + height * height;
        if (space < threshold) {
            applyIconScale(0.7f);
        } else {
            applyIconScale(0.6f);
        }
    }

    /**
     * Order matters here. Grid counts come first; the desktop step sets sDockbarHeight, which the
     * dockbar step reads; and the dockbar and folder steps use the desktop icon size. The
     * getIconSize calls compute and cache the desktop icon from the scale and text values the
     * CellInfo holds at that moment, so initCellInfo should have run before this.
     */
    public static void updateCellInfo(int widthPixels, int heightPixels) {
        Log.i(TAG, "updateCellInfo = " + widthPixels + "," + heightPixels);

        autoDetectRowsColumns(widthPixels, heightPixels);

        if ((AllappConfig.sCellCountY > 0) && (AllappConfig.sCellCountX > 0)) {
            // Cell height uses the height minus the indicator and tab bar, not the all-apps top
            // and bottom paddings used for the ratio. For example, (1920-60-120)/5 = 348.
            int allAppCellHeight = (heightPixels
                    - AllappConfig.sIndicatorHeight
                    - AllappConfig.sTabBarHeight) / AllappConfig.sCellCountY;
            sAllappCellInfo.updateCellSize(widthPixels / AllappConfig.sCellCountX, allAppCellHeight);
        }

        if (DesktopConfig.sCellCountY > 0 && DesktopConfig.sCellCountX > 0) {
            int desktop_width = widthPixels - DesktopConfig.sLeftPadding
                    - DesktopConfig.sRightPadding;
            int desktop_height = heightPixels - DesktopConfig.sIndicatorHeight
                    - DesktopConfig.sBottomPadding - DesktopConfig.sTopPadding;
            // Integer division. For example, 1080 px over 4 columns gives 270; 1860 px of content
            // height over 4+1 rows gives 310.
            int screenCellWidth = desktop_width / DesktopConfig.sCellCountX;

            // one extra row is reserved for the dockbar
            int screenCellHeight = desktop_height / (DesktopConfig.sCellCountY + 1);

            // The dockbar is one desktop cell high, and the cell layout's bottom margin reserves
            // the indicator plus that height.
            DockbarConfig.sDockbarHeight = screenCellHeight;
            DesktopConfig.sCellLayoutBottomMargin = DesktopConfig.sIndicatorHeight
                    + DockbarConfig.sDockbarHeight;

            sDesktopCellInfo.updateCellSize(screenCellWidth, screenCellHeight);
        }

        // Only a column count is needed. The height comes from the desktop step; if that step was
        // skipped, sDockbarHeight keeps its earlier value, 0 by default.
        if (DockbarConfig.sCellCountX > 0) {
            sDockbarCellInfo.updateCellSize(widthPixels / DockbarConfig.sCellCountX,
                    DockbarConfig.sDockbarHeight);
        }

        int dockbarIconSize;
        // safe limit
        if (DockbarConfig.sCellCountX > 0
                && sDesktopCellInfo.getIconSize() > widthPixels / DockbarConfig.sCellCountX * 0.9) {
            dockbarIconSize = (int) (widthPixels / DockbarConfig.sCellCountX * 0.9);
        } else {
            dockbarIconSize = sDesktopCellInfo.getIconSize();
        }

        // A non -1 size switches off auto detection for the dockbar, so its own scale is never
        // used.
        sDockbarCellInfo.setIconSize(dockbarIconSize);

        if (PreviewConfig.sCellCountX > 0) {
            sPreviewCellInfo.updateCellSize(widthPixels / PreviewConfig.sCellCountX, PreviewConfig.sPreviewHeight);
        }

        if (ThemeMenuConfig.sCellCountX > 0) {
            sThemeMenuCellInfo.updateCellSize(widthPixels / ThemeMenuConfig.sCellCountX, ThemeMenuConfig.sThemeHeight);
        }

        // The folder cell width is the screen width times the factor over the maximum columns. The
        // height is the icon plus four icon-text paddings, the text height and one extra line. For
        // example, an icon of 126, padding 6 and text of 72 over 2 lines give 126+24+72+36 = 258;
        // 1920*0.8/258 then gives 5 rows. A text line count of zero makes the integer division
        // throw ArithmeticException.
        if (FolderConfig.sMaxCellCountX > 0) {
            int fw = (int) (widthPixels * FolderConfig.sFolderWightScaleFactor / FolderConfig.sMaxCellCountX);
            sFolderCellInfo.setIconSize(sDesktopCellInfo.getIconSize());
            int fc = sFolderCellInfo.getIconSize() + (sFolderCellInfo.getIconTextPadding() * 4 + sFolderCellInfo.getTextHeight() + (sFolderCellInfo.getTextHeight() / sFolderCellInfo.getTextLine()));
            sFolderCellInfo.updateCellSize(fw, fc);
            FolderConfig.sMaxCellCountY = (int) (heightPixels * FolderConfig.sFolderWightScaleFactor / fc);
        }
    }

    /**
     * True when any of the all-apps, desktop, dockbar, preview or folder configs asks for a text
     * background; the theme menu flag is not checked.
     */
    public static boolean haveCellTextBg() {
        return (AllappConfig.sCellConfig.mTextBg
                || DesktopConfig.sCellConfig.mTextBg
                || DockbarConfig.sCellConfig.mTextBg
                || PreviewConfig.sCellConfig.mTextBg
                || FolderConfig.sCellConfig.mTextBg) ? true : false;
    }

    /**
     * The same Drawable instance is handed to every area that enables a text background. CellInfo
     * reads its padding lazily from that Drawable.
     */
    public static void initCellInfo(Drawable textBg) {
        AllappConfig.sCellConfig.fetchCellInfo(sAllappCellInfo, textBg);
        DesktopConfig.sCellConfig.fetchCellInfo(sDesktopCellInfo, textBg);
        DockbarConfig.sCellConfig.fetchCellInfo(sDockbarCellInfo, textBg);
        PreviewConfig.sCellConfig.fetchCellInfo(sPreviewCellInfo, textBg);
        FolderConfig.sCellConfig.fetchCellInfo(sFolderCellInfo, textBg);
        ThemeMenuConfig.sCellConfig.fetchCellInfo(sThemeMenuCellInfo, textBg);
    }
}
