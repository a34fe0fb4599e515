/*
 * Keeps a disk cache of launcher activity icons and titles: each icon is written as a PNG in a
 * private "appicon" directory, and an XML "config" file in the same directory stores, per
 * component, the title, package update time, application flags, icon file time and an
 * edge-saturation flag, plus the locale the titles were loaded in. initCache runs once: it parses
 * the config into mCache, reloads titles if the locale changed, refreshes entries whose package
 * was updated, and writes the config back if anything changed. Later, getIconEntry serves icons
 * from the PNG files when their modification time still matches, and otherwise regenerates them.
 * The package methods keep the map and the icon files in step. Every change sets a dirty flag that
 * saveCache clears after rewriting the config.
 */
package com.mellario.launcher3d.pbc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.util.BaseIconUtil;
import com.mellario.launcher3d.pbc.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/*
 * 一个图标缓存类
 * 缓存应用图标文件与标题，并记录图标是否需要衬底。
 */

public class IconCacheHelper {
    private static final String TAG = "Launcher.IconCacheHelper";
    private static final boolean DEBUG = true;
    private static final String CONFIG_DIR = "appicon";
    private static final String CONFIG_FILE = "config";
    private static final String TAG_CONFIG = "config";
    private static final String TAG_ITEM = "item";

    private static final String TAG_FILEN = "filen";
    private static final String TAG_TITLE = "title";
    private static final String TAG_FILEU = "fileu";
    private static final String TAG_APPU = "appu";
    private static final String TAG_APPF = "appf";
    private static final String TAG_LOCALE = "locale";
    private static final String TAG_SATURATED = "saturated";

    /**
     * Sentinels meaning "edge not found yet" in trimTransparentPixels; right/bottom start at the
     * maximum and left/top at its negative, and both are clamped to the bitmap bounds afterwards.
     */
    final int INVALID_VAL_MAX = 0xFFFFFF;
    final int INVALID_VAL_MIN = -INVALID_VAL_MAX;
    /**
     * A pixel whose alpha is 5 or less counts as transparent, both when trimming and when
     * measuring edge saturation.
     */
    final int MIN_ALPHA_VAL = 5;

    private float STATURATEDRATION = 0.5f; // 图标饱和度阀值，该值越大，识别为有衬底的图标范围越小。
    private float MAX_STATURATEDRATION = 1.1f;// 大于这个阀值识别为无衬底图标

    /**
     * Per-edge counts of opaque pixels, overwritten by each isSaturated call and read only inside
     * it.
     */
    private int mTopSaturatedNum = 0;
    private int mLeftSaturatedNum = 0;
    private int mRightSaturatedNum = 0;
    private int mBottomSaturatedNum = 0;

    private final String mIconPath;
    private final String mCurrentLocale;
    private final PackageManager mPackageManager;
    private static final int LOAD_ICON = 0x01;
    private static final int LOAD_TITLE = 0x02;
    /**
     * Keyed by component; the same CacheEntry objects are written to the config file and reused by
     * getIconEntry.
     */
    private HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>();
    /**
     * Dirty flag: set by any change to mCache or its entries, and cleared only by saveCache after
     * the config is rewritten.
     */
    private boolean mChangedConfigFile;
    /**
     * Single instance reused by getIconEntry, so a caller must copy its fields before the next
     * call.
     */
    private IconEntry mTmpEntry = new IconEntry();
    /**
     * Locale read from the config element; it stays null if the file had none, which makes
     * checkLocale reload all titles.
     */
    private String mConfigLocale;

    /**
     * Makes initCache a one-shot call for this instance.
     */
    private boolean mHasInitialed = false;
    public static final boolean ENABLETRIM = false;
    /**
     * One-element array used as an out parameter for the saturation result between loadCacheEntry
     * and loadIcon.
     */
    private boolean[] mSaturated = new boolean[1];

    /**
     * Plain result holder for getIconEntry; setToDefault clears it to requiresBg false before each
     * fill.
     */
    static class IconEntry {
        public IconEntry() {  
            requiresBg = true;
        }
        public String appTitle;
        public Bitmap appIcon;
        public int appFlags;
        public boolean requiresBg;

        private void setToDefault() {
            appTitle = null;
            appIcon = null;
            appFlags = 0;
            requiresBg = false;
        }
    };

    /**
     * Per-component record mirrored one-to-one by an item element in the config file.
     */
    private static final class CacheEntry {
        private int mAppFlags;
        private long mAppLastUpdateTime;
        private String mFileName;
        private String mTitle;

        /**
         * The icon file's lastModified value right after it was written; getIconEntry trusts the
         * PNG only while the file still reports this exact value, and zero forces a rewrite.
         */
        private long mIconFileUpdateTime;
        private boolean mSaturated;
        private ComponentName mCn;
        private static final String SEP = "#";

        /**
         * The name is package and class joined by "#", for example "a.b#a.b.Main"; it is both the
         * PNG's name in the icon directory and the key saved in the config.
         */
        private static String getFileName(ComponentName cn) {
            StringBuilder sb = new StringBuilder();
            sb.append(cn.getPackageName()).append(SEP)
                    .append(cn.getClassName());
            return sb.toString();
        }

        /**
         * The component is rebuilt lazily from mFileName; a name that does not split into exactly
         * two parts on "#" leaves mCn null.
         */
        private ComponentName getComponentName() {
            if (mCn == null) {
                // 延迟到首次使用时再解析文件名，避免拖慢初始化。
                String[] strs = mFileName.split(SEP);
                if (strs != null && strs.length == 2) {
                    mCn = new ComponentName(strs[0], strs[1]);
                }
            }
            return mCn;
        }
    }

    private static final class MyContentHandler extends DefaultHandler {
        private final IconCacheHelper mIch;

        private MyContentHandler(IconCacheHelper ich) {
            mIch = ich;
        }

        @Override
        public void startElement(String uri, String eName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, eName, qName, attributes);
            // eName is the local name, compared case-insensitively; any other element, including
            // the root, is ignored.
            if (eName.equalsIgnoreCase(TAG_ITEM)) {
                boolean enableChangeCf = true;
                // The do/while(false) is a breakable block: an item without a usable filen skips
                // the remaining steps, leaves enableChangeCf true, and so marks the config dirty;
                // the rewrite then omits that item.
                do {
                    String tmp = attributes.getValue(TAG_FILEN);
                    if (TextUtils.isEmpty(tmp)) {
                        break;
                    }
                    CacheEntry ce = new CacheEntry();
                    ce.mFileName = tmp;
                    ComponentName cn = ce.getComponentName();
                    if (cn == null) {
                        break;
                    }
                    ce.mIconFileUpdateTime = Long
                            .valueOf(attributes.getValue(TAG_FILEU));
                    ce.mAppLastUpdateTime = Long.valueOf(attributes
                            .getValue(TAG_APPU));
                    // A title that was null when saved has no attribute, so getValue yields null
                    // and the entry keeps a null title.
                    ce.mTitle = attributes.getValue(TAG_TITLE);
                    ce.mAppFlags = Integer.valueOf(attributes
                            .getValue(TAG_APPF));
                    ce.mSaturated = Boolean.valueOf(attributes
                            .getValue(TAG_SATURATED));

                    // A later item with the same component replaces an earlier one.
                    mIch.mCache.put(cn, ce);
                    enableChangeCf = false;
                } while (false);
                if (enableChangeCf) {
                    mIch.setNeedChangeCf(true);
                }
            } else if (eName.equalsIgnoreCase(TAG_CONFIG)) {
                String locale = attributes.getValue(TAG_LOCALE);
                mIch.setConfigLocale(locale);
            }
        }
    }

    IconCacheHelper(Context c) {
        mPackageManager = c.getPackageManager();
        mIconPath = c.getDir(CONFIG_DIR, Context.MODE_PRIVATE)
                .getAbsolutePath();
        // The locale at construction time; it is compared with the config locale and written into
        // the next saved config.
        mCurrentLocale = c.getResources().getConfiguration().locale.toString();
    }

    private void setNeedChangeCf(boolean enable) {
        if (enable == mChangedConfigFile) {
            return;
        }
        mChangedConfigFile = enable;
    }

    private void setConfigLocale(String locale) {
        if (TextUtils.equals(locale, mConfigLocale)) {
            return;
        }
        mConfigLocale = locale;
    }

    private String getConfigPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(mIconPath).append(File.separator).append(CONFIG_FILE);
        return sb.toString();
    }

    private void loadCache() {
        String cf = getConfigPath();
        // A failed parse marks the config dirty so that saveCache writes a fresh file.
        boolean ret = XmlUtil.parseXMLFile(cf, new MyContentHandler(this));
        if (!ret) {
            setNeedChangeCf(true);
        }
    }

    private Bitmap loadCacheEntry(CacheEntry ce, ResolveInfo ri,
            PackageInfo pi, ComponentName cn, int flag) {
        Bitmap b = null;
        // Fills an existing entry in place; flag picks LOAD_ICON, LOAD_TITLE or both, and pi is
        // read only when LOAD_TITLE is set, so icon-only callers may pass null.
        ce.mCn = cn;
        ce.mFileName = CacheEntry.getFileName(cn);
        FileOutputStream out = null;
        // Reset first so that an entry loaded without an icon ends with mSaturated false.
        mSaturated[0] = false;
        if ((flag & LOAD_ICON) != 0) {
            b = loadIcon(ri, cn, mSaturated);
            String fp = getFullPath(ce);
            try {
                out = new FileOutputStream(fp);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                File f = new File(fp);
                // If writing throws, this line is skipped and the entry keeps its previous icon
                // time.
                ce.mIconFileUpdateTime = f.lastModified();
            } catch (Exception e) {
                Log.e(TAG, "loadCacheEntry write file failed :" + fp);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        } else {
            // A title-only reload zeroes the icon time, so the next icon request finds a mismatch
            // and rewrites the PNG.
            ce.mIconFileUpdateTime = 0L;
        }

        if ((flag & LOAD_TITLE) != 0) {
            ce.mAppLastUpdateTime = pi.lastUpdateTime;
            ce.mAppFlags = pi.applicationInfo.flags;
            ce.mTitle = loadTitle(ri, cn);
        }
        ce.mSaturated = mSaturated[0];
        // Every call dirties the config, including icon-only regenerations, because the icon time
        // changed.
        setNeedChangeCf(true);
        return b;
    }

    /**
     * Only the package's lastUpdateTime is compared; a missing or changed entry gets its title
     * reloaded, and its icon time is zeroed so the icon is redrawn on demand. A failure for one
     * app is printed and the loop goes on with the next.
     */
    private void checkCache(List<ResolveInfo> apps) {
        for (ResolveInfo ri : apps) {
            try {
                String pkg = ri.activityInfo.packageName;
                String cls = ri.activityInfo.name;
                ComponentName cn = new ComponentName(pkg, cls);
                CacheEntry ce = mCache.get(cn);
                PackageInfo pi = mPackageManager.getPackageInfo(pkg, 0);
                if (ce != null) {
                    if (ce.mAppLastUpdateTime != pi.lastUpdateTime) {
                        loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE);
                    }
                } else {
                    ce = new CacheEntry();
                    mCache.put(cn, ce);
                    loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ResolveInfo findResolveInfo(List<ResolveInfo> apps, ComponentName cn) {
        if (cn == null || apps == null) {
            return null;
        }
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo.packageName.equals(cn.getPackageName())
                    && ri.activityInfo.name.equals(cn.getClassName())) {
                return ri;
            }
        }
        return null;
    }

    private void checkLocale(List<ResolveInfo> apps) {
        // Skipped when the titles on disk were loaded in the current locale; otherwise every
        // cached title is reloaded through its launcher activity.
        if (TextUtils.equals(mCurrentLocale, mConfigLocale)) {
            return;
        }
        for (CacheEntry ce : mCache.values()) {
            ResolveInfo ri = findResolveInfo(apps, ce.getComponentName());
            if (ri != null) {
                ce.mTitle = loadTitle(ri, ce.getComponentName());
            } else {
                // A cached component that is not in apps gets a null title, which is then left out
                // of the saved config.
                ce.mTitle = null;
            }
        }
        setNeedChangeCf(true);
    }

    private void saveConfigFile() {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(getConfigPath());
                XmlSerializer xs = Xml.newSerializer();
                xs.setOutput(out, "utf-8");
                xs.startDocument(null, Boolean.valueOf(true));
                // Indentation is only cosmetic, so a serializer that rejects the feature still
                // writes the file.
                try {
                    xs.setFeature(
                            "http://xmlpull.org/v1/doc/features.html#indent-output",
                            true);
                } catch (Exception e) {
                    // 不支持缩进输出时忽略
                }
                // Root element wrapping one config element and then one item per cache entry; the
                // loader does not check the root's name.
                xs.startTag(null, "XXXXX");
                xs.startTag(null, TAG_CONFIG);
                xs.attribute(null, TAG_LOCALE, mCurrentLocale);
                xs.endTag(null, TAG_CONFIG);
                for (CacheEntry ie : mCache.values()) {
                    xs.startTag(null, TAG_ITEM);
                    xs.attribute(null, TAG_FILEN, ie.mFileName);
                    if (ie.mTitle != null) {
                        xs.attribute(null, TAG_TITLE, ie.mTitle);
                    }
                    xs.attribute(null, TAG_FILEU,
                            Long.toString(ie.mIconFileUpdateTime));
                    xs.attribute(null, TAG_APPU,
                            Long.toString(ie.mAppLastUpdateTime));
                    xs.attribute(null, TAG_APPF, Integer.toString(ie.mAppFlags));
                    xs.attribute(null, TAG_SATURATED,
                            Boolean.toString(ie.mSaturated));
                    xs.endTag(null, TAG_ITEM);
                }
                xs.endTag(null, "XXXXX");
                xs.endDocument();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // close sits inside the outer try because it can throw IOException.
                if (out != null) {
                    out.close();
                    out = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getFullPath(CacheEntry ce) {
        StringBuilder sb = new StringBuilder();
        sb.append(mIconPath).append(File.separator).append(ce.mFileName);
        return sb.toString();
    }

    private Bitmap loadIcon(ResolveInfo ri, ComponentName cn,
            boolean[] isStaturated) {
        // Only BitmapDrawable icons are trimmed; other drawable types are rendered as they are.
        Drawable d = ri.loadIcon(mPackageManager);
        Bitmap trim = null;

        if (d instanceof BitmapDrawable) {
            // Passing null skips the saturation measurement, so isStaturated is not changed here.
            trim = createTrimBitmap(((BitmapDrawable) d).getBitmap(), null);
            if (trim != null) {
                d = new BitmapDrawable(LauncherApplication.getInstance()
                        .getResources(), trim);
            }
        }
        Log.i(TAG,
                "loadIcon w = " + d.getIntrinsicWidth() + " h = "
                        + d.getIntrinsicHeight() + " ri="
                        + (ri != null ? ri.activityInfo.packageName : "xxxxx")
                        + " isStaturated=" + isStaturated[0]);
        Bitmap b = BaseIconUtil.createIconBitmap(d, null,
                d.getIntrinsicWidth(), d.getIntrinsicHeight(), false);
        // The trimmed intermediate bitmap is recycled once b has been built from it.
        if (trim != null) {
            trim.recycle();
        }
        return b;
    }

    /**
     * Copies the non-transparent bounding box of src into a new ARGB_8888 bitmap; a null src
     * returns null, and when the measurement array is given it is filled from the trimmed copy.
     */
    private Bitmap createTrimBitmap(Bitmap src, boolean[] isStaturated) {
        Rect rect = new Rect();
        Rect dst = new Rect();
        Bitmap ret = src;
        Canvas canvas = new Canvas();
        do {
            if (src == null) {
                break;
            }
            trimTransparentPixels(src, rect);

            int nRightW = rect.right - rect.left;
            int nRightH = rect.bottom - rect.top;

            ret = Bitmap.createBitmap(nRightW, nRightH,
                    Bitmap.Config.ARGB_8888);
            if (ret == null) {
                break;
            }
            // Cleared to fully transparent before the source rectangle is drawn at the origin.
            ret.eraseColor(0); // no alpha
            dst.set(0, 0, nRightW, nRightH);
            canvas.setBitmap(ret);
            canvas.drawBitmap(src, rect, dst, new Paint());

            if (isStaturated != null) {
                isStaturated[0] = false;
                isStaturated[0] = isSaturated(ret);
            }
        } while (false);
        return ret;
    }

    /**
     * Computes the box containing every pixel with alpha above MIN_ALPHA_VAL, scanning rows top to
     * bottom. Example, a 10x10 bitmap opaque only in rows 2 to 7 and columns 3 to 6: t is 2, b is
     * 8, l is 3 and r is 7, giving the rect (3,2,7,8), a 4x6 area.
     */
    private Rect trimTransparentPixels(Bitmap src, Rect rect) {
        int nW = src.getWidth();
        int nH = src.getHeight();
        int[] pixels = new int[nW * nH];
        int l, t, r, b;
        l = t = INVALID_VAL_MIN;
        r = b = INVALID_VAL_MAX;
        src.getPixels(pixels, 0, nW, 0, 0, nW, nH);

        int nLeftW = nW / 2;
        int nLeftH = nH / 2;

        for (int j = 0; j < nH; j++) {
            for (int i = 0; i < nW; i++) {
                // The unsigned shift leaves only the alpha byte, 0 to 255.
                int color = (pixels[j * nW + i]) >>> 24;
                boolean isTrans = color > MIN_ALPHA_VAL ? false : true;
                if (!isTrans) {
                    // top and bottom
                    if (j < nLeftH && t == INVALID_VAL_MIN) {
                        t = j;
                    } else {
                        b = j + 1;
                    }
                    // left and right
                    if (i < nLeftW) {
                        if (l == INVALID_VAL_MIN) {
                            l = i;
                        } else {
                            if (l > i - 1) {
                                l = i;
                            }
                        }
                    } else {
                        if (r == INVALID_VAL_MAX) {
                            r = i + 1;
                        } else {
                            if (r < i + 1) {
                                r = i + 1;
                            }
                        }
                    }
                }
            }
        }

        // Sides that were never found keep their sentinels and are clamped to the full edge, so
        // that side is not trimmed; an all-transparent bitmap keeps its full size.
        if (l < 0) {
            l = 0;
        }
        if (t < 0) {
            t = 0;
        }
        if (r > nW) {
            r = nW;
        }
        if (b > nH) {
            b = nH;
        }
        rect.set(l, t, r, b);
        return rect;
    }

    /**
     * Measures how much of each border is opaque. The result is true only when all four ratios
     * exceed STATURATEDRATION (0.5). Example, 48x48: top 40/48 is 0.83, bottom 36/48 is 0.75, left
     * 30/48 is 0.625, right 20/48 is 0.42, so the result is false and the icon keeps requiresBg
     * true.
     */
    private boolean isSaturated(Bitmap src) {
        boolean ret = false;
        if (src != null) {
            int w = src.getWidth();
            int h = src.getHeight();
            int[] pixels = new int[w * h];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            mTopSaturatedNum = 0;
            mBottomSaturatedNum = 0;
            mLeftSaturatedNum = 0;
            mRightSaturatedNum = 0;
            for (int i = 0; i < w; i++) {
                // The first w entries are the top row.
                int color = pixels[i] >>> 24;
                if (color > MIN_ALPHA_VAL) {
                    mTopSaturatedNum++;
                }
            }

            // Runs over rows 0 to h-2 only, yet the ratios below divide by h, so a fully opaque
            // side column scores (h-1)/h.
            for (int i = 0; i < h - 1; i++) {
                int color = pixels[i * w] >>> 24;
                if (color > MIN_ALPHA_VAL) {
                    mLeftSaturatedNum++;
                }
                // (i + 1) * w - 1 is the last pixel of row i.
                color = pixels[(i + 1) * w - 1] >>> 24;
                if (color > MIN_ALPHA_VAL) {
                    mRightSaturatedNum++;
                }
            }

            for (int i = 0; i < w; i++) {
                // The last w entries are the bottom row.
                int color = pixels[(h - 1) * w + i] >>> 24;
                if (color > MIN_ALPHA_VAL) {
                    mBottomSaturatedNum++;
                }
            }

            float bs = mBottomSaturatedNum / (w * 1.0f);
            float ts = mTopSaturatedNum / (w * 1.0f);
            float ls = mLeftSaturatedNum / (h * 1.0f);
            float rs = mRightSaturatedNum / (h * 1.0f);
            ret = (bs > STATURATEDRATION && bs < MAX_STATURATEDRATION)
                    && (ts > STATURATEDRATION && ts < MAX_STATURATEDRATION)
                    && (ls > STATURATEDRATION && ls < MAX_STATURATEDRATION)
                    && (rs > STATURATEDRATION && rs < MAX_STATURATEDRATION);
        }

        return ret;
    }

    /**
     * Uses the activity's label as the app title.
     */
    private String loadTitle(ResolveInfo ri, ComponentName cn) {
        return ri.loadLabel(mPackageManager).toString();
    }

    /**
     * Writes the config only when something dirtied it, then clears the flag.
     */
    public void saveCache() {
        if (mChangedConfigFile) {
            saveConfigFile();
            mChangedConfigFile = false;
        }
    }

    /**
     * Call order matters: loadCache fills mCache and mConfigLocale, checkLocale fixes titles
     * before checkCache compares update times, and saveCache writes the config with the current
     * locale. A null apps list falls back to every MAIN/LAUNCHER activity.
     */
    public void initCache(List<ResolveInfo> apps) {
        if (mHasInitialed) {
            return;
        }
        mHasInitialed = true;
        long t1 = SystemClock.uptimeMillis();
        loadCache();
        if (apps == null) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            apps = mPackageManager.queryIntentActivities(mainIntent, 0);
        }
        checkLocale(apps);
        checkCache(apps);
        saveCache();
        long t2 = SystemClock.uptimeMillis();
        Log.i(TAG, "initCache " + (t2 - t1));
    }

    /**
     * Replaces the entry of each of the package's activities with a fresh title-only one whose
     * icon time is zero, so the icons are drawn on first request. An unknown package changes
     * nothing.
     */
    public void addPackage(String pkg) {
        PackageInfo pi = null;
        try {
            pi = mPackageManager.getPackageInfo(pkg, 0);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "can't retrieve package info of " + pkg);
            }
            return;
        }
        List<ResolveInfo> apps = AllAppsList.findActivitiesForPackage(
                mPackageManager, pkg);
        for (ResolveInfo ri : apps) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            CacheEntry ce = new CacheEntry();
            mCache.put(cn, ce);
            loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE);
        }
    }

    public void addShortcut(ShortcutInfo info) {
        PackageInfo pi = null;
        try {
            pi = mPackageManager.getPackageInfo(info.intent.getComponent()
                    .getPackageName(), 0);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "can't retrieve package info of " + info);
            }
            return;
        }
        // Every activity matching the shortcut intent gets a fresh title-only entry.
        List<ResolveInfo> apps = mPackageManager.queryIntentActivities(
                info.intent, 0);
        for (ResolveInfo ri : apps) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            CacheEntry ce = new CacheEntry();
            mCache.put(cn, ce);
            loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE);
            // Overwritten on each match, so the last resolved activity decides; with no match
            // requiresBg is left unchanged.
            info.requiresBg = !ce.mSaturated;
        }
    }

    public void removePackage(String pkg) {
        // Components are collected first and removed afterwards, because removing from mCache
        // while iterating its values would fail.
        ArrayList<ComponentName> removed = new ArrayList<ComponentName>();
        for (CacheEntry ce : mCache.values()) {
            ComponentName cn = ce.getComponentName();
            if (cn.getPackageName().equals(pkg)) {
                removed.add(cn);
            }
        }
        if (removed.size() > 0) {
            for (ComponentName cn : removed) {
                // Each removed entry's PNG is deleted together with its map entry.
                CacheEntry ce = mCache.remove(cn);
                File f = new File(getFullPath(ce));
                if (f.exists()) {
                    f.delete();
                }
            }
            setNeedChangeCf(true);
        }
    }

    
    /**
     * Reconciles the cache with the package's current activities: entries of the package that no
     * longer match an activity, or all of them when it has none, are dropped with their PNGs, and
     * each current activity has its title reloaded and its icon time zeroed.
     */
    public void updatePackage(String pkg) {
        ArrayList<ComponentName> removed = new ArrayList<ComponentName>();
        PackageInfo pi = null;
        try {
            pi = mPackageManager.getPackageInfo(pkg, 0);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "can't retrieve package info of " + pkg);
            }
            return;
        }
        List<ResolveInfo> apps = AllAppsList.findActivitiesForPackage(
                mPackageManager, pkg);
        if (apps.size() > 0) {
            for (ComponentName cn : mCache.keySet()) {
                if (pkg.equals(cn.getPackageName())
                        && !AllAppsList.findActivity(apps, cn)) {
                    removed.add(cn);
                }
            }
        } else {
            for (ComponentName cn : mCache.keySet()) {
                if (pkg.equals(cn.getPackageName())) {
                    removed.add(cn);
                }
            }
        }
        // Existing entries are reused so the component key stays the same; loadCacheEntry
        // overwrites their title data.
        for (ResolveInfo ri : apps) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            CacheEntry ce = mCache.get(cn);
            if (ce == null) {
                ce = new CacheEntry();
                mCache.put(cn, ce);
            }
            loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE);
        }

        if (removed.size() > 0) {
            for (ComponentName cn : removed) {
                CacheEntry ce = mCache.remove(cn);
                File f = new File(getFullPath(ce));
                if (f.exists()) {
                    f.delete();
                }
            }
            setNeedChangeCf(true);
        }
    }
    /*
     * flag: non-zero to load the icon
     */
    public IconEntry getIconEntry(ComponentName cn, ResolveInfo ri,
            int flag) {
        // Clears the shared holder so no field from the previous call leaks into this result.
        mTmpEntry.setToDefault();
        CacheEntry ce = mCache.get(cn);
        Bitmap b = null;
        if (ce != null) {
            if (flag != 0) {
                String fp = getFullPath(ce);
                File f = new File(fp);
                if (f.exists()) {
                    // Exact equality: a file rewritten elsewhere, or an icon time of zero after a
                    // title-only reload, fails the check and forces regeneration.
                    if (f.lastModified() == ce.mIconFileUpdateTime) {
                        b = BitmapFactory.decodeFile(fp);
                    }
                }
                if (b == null) {
                    // Icon-only regeneration leaves the title, flags and update time untouched.
                    b = loadCacheEntry(ce, ri, null, cn, LOAD_ICON);
                }
            }
        } else {
            ce = new CacheEntry();
            mCache.put(cn, ce);
            PackageInfo pi = null;
            try {
                pi = mPackageManager.getPackageInfo(cn.getPackageName(), 0);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "can't retrieve package info of " + cn);
                }
            }
            // Without package info the entry gets only an icon, leaving its title null and its
            // update time zero, so the next checkCache reloads it.
            if (pi != null) {
                b = loadCacheEntry(ce, ri, pi, cn, LOAD_TITLE | LOAD_ICON);
            } else {
                b = loadCacheEntry(ce, ri, null, cn, LOAD_ICON);
            }
            Log.v(TAG, "getIconEntry a new CacheEntry be created: cn = " + cn);
        }
        mTmpEntry.appFlags = ce.mAppFlags;
        mTmpEntry.appTitle = ce.mTitle;
        mTmpEntry.appIcon = b;
        // requiresBg is the inverse of the edge-saturation flag stored with the entry.
        mTmpEntry.requiresBg = !ce.mSaturated;
        return mTmpEntry;
    }

    /**
     * Reads only the cache: gives null for an unknown component or an entry with no title, and
     * loads nothing.
     */
    public String getTitle(ComponentName cn, ResolveInfo ri) {
        CacheEntry ce = mCache.get(cn);
        return ce==null ? null : ce.mTitle;
    }
}
