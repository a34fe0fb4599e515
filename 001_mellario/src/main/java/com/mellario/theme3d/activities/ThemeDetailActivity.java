/*
 * Shows one theme's preview images in a swipeable pager and drives a single state button through
 * download, pause, resume, apply and "in use" states, plus a delete control gated by a flag.
 * onCreate reads the ThemeInfo and an "online" flag from the launching intent, splits the preview
 * list into pages, and registers a download content observer and an apply-complete broadcast
 * receiver; onDestroy unregisters both. On every resume the button is first set from the ThemeInfo
 * state, then corrected by the download manager's record for the theme URL. After that, each
 * change under the download content URI re-reads the record held in mDownloadId and maps its
 * status to a button state. Applying waits for the "ChangedSuccess" broadcast before the button
 * shows USING. Deleting goes through a confirm activity result, a background task, broadcasts, and
 * finally closes the screen.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellario.downloadmanager.DownloadManager;
import com.mellario.downloadmanager.DownloadManager.Info;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.theme3d.R;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.bean.ThemeInfo.State;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.OnListChangedListener;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.ImageUtils;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.NetworkUtil;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.util.Toaster;
import com.mellario.theme3d.widgets.CustomProgressDialog;
import com.mellario.theme3d.widgets.LinePageIndicator;
import com.mellario.theme3d.widgets.StateButton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看主题详情
 */
public class ThemeDetailActivity extends Activity {
    /**
     * Static because the static buildPercentageLabel also logs with it.
     */
    private static String TAG = ThemeDetailActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private LinePageIndicator mLinePageIndicator;
    private TextView mTextViewThemeName;
    private StateButton mStateButton;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Id of the download manager record for this theme, with -1 meaning none. It is set by
     * enqueue, or by the URL lookup in initDownloadState, and reset to -1 after apply or delete;
     * updateDownloadState treats any value of 0 or below as no record.
     */
    private long mDownloadId = -1;
    /**
     * Status seen on the previous poll, so the finish and failure handling runs once per status
     * change. It is reset to -1 in initDownloadState so the first poll after a resume always
     * counts as a change.
     */
    private int mLastStatus = -1;
    /**
     * Compared with the current time in the preview tap handler: a tap toggles the title only if
     * more than 3000 ms separate the two, or the listing activity exists.
     */
    private long mClickTime = 0;
    private DownloadManager mDownloadManager;
    private ConnectivityManager mConnectivityManager;
    private ThemeInfo mThemeInfo;
    /**
     * Created on the main thread with the activity, so the toast-cancel runnable posted to it runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * One receiver instance per activity; registering in initData and unregistering in uninitData
     * must use this same object.
     */
    private final BroadcastReceiver mThemeChangedReceiver = new ThemeApplyCompleteReceiver();
    private RelativeLayout viewPagerContainer;
    private View mImageViewBack;
    private ImageView mImageViewCrash;
    /**
     * 判断删除按钮是否可以点击
     */

    private boolean mDelete;

    private View mTitleView;

    /**
     * Whether the title bar and page indicator are visible; set true in initData and flipped on
     * each accepted preview tap.
     */
    private boolean mIsShowTitle;


    /**
     * initData must run before initView, because initView reads mThemeInfo and mDisplayMetrics.
     * The intent extra "themeinfo_key" must carry a ThemeInfo, or initView fails on its first call
     * to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail);
        initData();
        initView();
        initViewPagerSize();

    }

    /**
     * Takes the top of the window's visible display frame as the status bar height. When that is
     * 0, it reads the platform's internal status_bar_height resource id by reflection and resolves
     * it to pixels. Any reflection failure is printed and 0 is returned.
     */
    public static int getStatusHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int x = 0;
            try {
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                // The static field holds a resource id, read as an Object and parsed back to int
                // before it is used as a dimension id.
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private void initViewPagerSize() {
        // Depends on mDisplayMetrics having been filled by initData.
        int screenHeight = mDisplayMetrics.heightPixels;
        int statusHeight = getStatusHeight(this);
        Resources r = getResources();
        Drawable d = r.getDrawable(R.drawable.theme_indicator_selected);
        int mIndicatorHeight = d.getIntrinsicHeight();
        int mViewPagerMarginTop = (int) r.getDimension(R.dimen.viewpager_margintop);
        int mViewPagerMarginBottom = (int) r.getDimension(R.dimen.default_line_indicator_line_margintop);
        int mIndicatorMarginTop = (int) r.getDimension(R.dimen.default_line_indicator_line_marginbottom);
        int mStateButtonHeight = (int) r.getDimension(R.dimen.statebutton_layout_height);

    }

    /**
     * Button state is rebuilt on each resume, so changes made while the screen was hidden show up
     * here. Examples are a download finishing or another theme being applied. initStateButton also
     * installs a fresh click listener each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initStateButton();
        initDownloadState();
    }

    /**
     * Filled once in initData; its width sizes the page indicator.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    private void initData() {
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mDownloadManager = DownloadManager.getInstance(this);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // "online" defaults to false; it decides whether previews load straight from their URLs or
        // from a source chosen by theme type.
        mThemeInfo = (ThemeInfo) getIntent().getSerializableExtra("themeinfo_key");
        mOnline = getIntent().getBooleanExtra("online", false);
        // notifyForDescendants is true, so a change on any row URI under CONTENT_URI triggers
        // onChange, not just this theme's record.
        getContentResolver().registerContentObserver(DownloadManager.CONTENT_URI, true, mCo);
        // Action the apply flow waits for; ThemeApplyCompleteReceiver dismisses the apply dialog
        // when it arrives.
        IntentFilter filter = new IntentFilter("com.mellario.theme3d.ChangedSuccess");
        registerReceiver(mThemeChangedReceiver, filter);
        mIsShowTitle = true;
        LogUtil.log("ThemeDetailActivity mOnline?" + mOnline);

    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // Previews are split on ";", and empty or whitespace-only parts are dropped. For example,
        // "a.png; ;b.png " yields two pages, "a.png" and "b.png". A null preview string gives a
        // pager with no pages.
        if (mThemeInfo.getPreview() != null) {
            String[] previews = mThemeInfo.getPreview().split(";");
            for (String preview : previews) {
                if (preview != null && !preview.trim().equals("")) {
                    mPagerAdapter.addPreviews(preview.trim());
                }
            }
        }
        // Keeps every page alive once created, so swiping back never reloads an image. With zero
        // pages, ViewPager raises a limit below 1 to its default of 1.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_page_margin));
        //设置viewpager的样式
        mLinePageIndicator = (LinePageIndicator) findViewById(R.id.linePageIndicator);


        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mLinePageIndicator.getLayoutParams();
        // Height is the screen width divided by 4 and then by 3, in integer steps: a 1080 px wide
        // screen gives 1080/4 = 270, then 270/3 = 90 px.
        int indicatorHeight = mDisplayMetrics.widthPixels/4/3;
        p.height = indicatorHeight;
        mLinePageIndicator.setLayoutParams(p);

        // The page change listener is set through the indicator rather than directly on the pager.
        mLinePageIndicator.setViewPager(mViewPager,0);
        MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
        mLinePageIndicator.setOnPageChangeListener(myOnPageChangeListener);
        viewPagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
        // Touches that land in the container outside the pager, such as its side margins, are
        // handed to the pager so swipes started there still turn pages.
        viewPagerContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        mImageViewCrash = (ImageView) findViewById(R.id.imageview_crash);
		/*
		 * 删除主题
		 */
        mImageViewCrash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While delete is disabled, taps on the icon do nothing and give no feedback.
                if (mDelete) {
                    showDeleteDialog();
                }
            }

        });
        mImageViewBack = findViewById(R.id.back);
        mImageViewBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStateButton = (StateButton) findViewById(R.id.state_button);
        // 当前使用的主题显示为“已使用”
        if (mThemeInfo.getId().equals(ThemeUtils.getCurrentTheme())) {
            if (mThemeInfo.getType() == ThemeConstants.THEME_TYPE_DOWNLOAD) {
                if (ExternalStorageUtil.hasDownload(
                        Long.parseLong(mThemeInfo.getId()))) {
                    mThemeInfo.setState(State.APPLIED);
                }
            } else {
                mThemeInfo.setState(State.APPLIED);
            }
        }

        // Delete is turned off for non-downloaded types and for the current theme. A downloaded
        // theme that is not current keeps the default flag here until initStateButton or the
        // download handlers set it.
        if (mThemeInfo.getType()!=ThemeConstants.THEME_TYPE_DOWNLOAD){
            setDeleteImageState(false);
        }else{
            if (mThemeInfo.getId().equals(ThemeUtils.getCurrentTheme())) {
                setDeleteImageState(false);
            }
        }

        mTextViewThemeName = (TextView) findViewById(R.id.textview_themename);
        mTextViewThemeName.setText(mThemeInfo.getName());
        mTitleView = findViewById(R.id.title_layout);
    }

    private void uninitView() {
        // Clears the pager's children when the activity is destroyed.
        mViewPager.removeAllViews();
    }

    private void uninitData() {
        // Undoes both registrations from initData; it runs from onDestroy, once per activity.
        unregisterReceiver(mThemeChangedReceiver);
        getContentResolver().unregisterContentObserver(mCo);
    }

    private void initStateButton() {
        // With no ThemeInfo or no state, neither the button state nor its click listener is set
        // here.
        if (mThemeInfo != null && mThemeInfo.getState() != null) {
            // Insert current choise theme to mThemeInfo
            if (mThemeInfo.getId()
                    .equals(ThemeUtils.getCurrentTheme())) {
                mThemeInfo.setState(ThemeInfo.State.APPLIED);
            }

            // NOTFREE maps to BUYING, DOWNLOADED to APPLYING, and APPLIED to USING; every other
            // state, FREE included, maps to DOWNLOADING. DOWNLOADED is the only case that leaves
            // the delete icon as it was.
            switch (mThemeInfo.getState()) {
                case NOTFREE:
                    mStateButton.setState(StateButton.BUYING);
                    setDeleteImageState(false);
                    break;
                case DOWNLOADED:
                    mStateButton.setState(StateButton.APPLYING);
                    break;
                case APPLIED:
                    mStateButton.setState(StateButton.USING);
                    setDeleteImageState(false);
                    break;
                default:
                    mStateButton.setState(StateButton.DOWNLOADING);
                    setDeleteImageState(false);
                    break;
            }
            mStateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Dispatch follows the button's current state, which the download callbacks
                    // keep changing, not the ThemeInfo state.
                    switch (mStateButton.getState()) {
                        // The DOWNLOADING case has no break on purpose. It disables the button for 2
                        // seconds and records the id, then falls into the RESUMINGANDDOWNING download path that
                        // both states share.
                        case StateButton.DOWNLOADING:
                            //点击之后把按钮置灰
                            mStateButton.setEnabled(false);
                            // The shared runnable re-enables the button after 2000 ms, so double
                            // taps cannot enqueue twice.
                            mStateButton.postDelayed(runnable, 2000);
                            // Appends the theme id to the stored list under
                            // "userClickDownloadThemeListTheme".
                            SharedPreferencesUtil.saveArray(ThemeDetailActivity.this, "userClickDownloadThemeListTheme",
                                    mThemeInfo.getId());
                            // 继续执行下载
                        case StateButton.RESUMINGANDDOWNING: {
                            Log.e(TAG, "download entry");
                            // Without a network, both download states only show a toast and leave
                            // the button unchanged.
                            if (NetworkUtil
                                    .isNetworkAvailable(mConnectivityManager)) {

                                // The config file and the preview copy are made only for a first
                                // download (state DOWNLOADING), not when the RESUMINGANDDOWNING path is entered
                                // directly.
                                if (mStateButton.getState() == StateButton.DOWNLOADING) {
                                    Log.e(TAG, "download  download");
                                    // 点击下载之后再生成config文件
                                    if (ExternalStorageUtil
                                            .getThemeDirectory() != null) {
                                        // The type is switched to download before the XML is
                                        // built, so the saved config records it. The thread then
                                        // writes the config, creates the theme folder if missing,
                                        // and copies the preview bitmaps. The enqueue below runs
                                        // without waiting for that thread.
                                        mThemeInfo.setType(ThemeConstants.THEME_TYPE_DOWNLOAD);
                                        new Thread() {
                                            public void run() {
                                                ExternalStorageUtil.saveConfig(ThemeInfo.createXml(mThemeInfo),
                                                        ThemeUtils.getThemePath(mThemeInfo.getId()));
                                                String path = ThemeUtils.getThemePath(mThemeInfo.getId());
                                                File dir = new File(path);
                                                if (!dir.exists()) {
                                                    Log.d(TAG, "mkdirs " + dir.getAbsolutePath());
                                                    dir.mkdirs();
                                                }
                                                ImageUtils.copyBitmapFromDisc(mThemeInfo, dir);
                                            }
                                        }.start();
                                    } else {
                                        showToast(R.string.sdcard_unavailable);
                                        // Returning here means no download is enqueued when the
                                        // theme directory is unavailable.
                                        return;
                                    }

                                }
                                // The download goes to a temporary path derived from the theme id.
                                String localUri = ThemeUtils
                                        .getThemeTempFilePath(mThemeInfo.getId());

                                DownloadManager.Request request = new DownloadManager.Request(
                                        mThemeInfo.getUrl(), localUri);

                                request.setTitle(mThemeInfo.getName());
                                request.setLogo(R.drawable.ic_launcher);
                                request.setSmallLogo(R.drawable.theme_notification);
                                request.setDescription(mThemeInfo.getName());
                                // The system notification stays visible while downloading and
                                // after completion.
                                request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                // The returned id is kept for later pause, resume and delete
                                // calls. Reading the record right away flips the button to PAUSING
                                // through onDownloadConnect, without waiting for the observer.
                                mDownloadId = mDownloadManager.enqueue(request);
                                List<Info> info = mDownloadManager
                                        .getInfos(new long[]{mDownloadId});
                                Log.e(TAG, "getInfos --"
                                        + System.currentTimeMillis() + "--");
                                if (info.size() > 0) {
                                    onDownloadConnect(info.get(0), true);
                                }
                            } else {
                                showToast(R.string.network_unavailable);
                            }
                            break;
                        }
                        case StateButton.PAUSING:
                            Log.e(TAG, "download pause id=" + mDownloadId);
                            //点击之后把按钮置灰
                            mStateButton.setEnabled(false);
                            mStateButton.postDelayed(runnable, 2000);

                            // After the pause, the record is read back; onDownloadPaused turns the
                            // button to RESUMING unless the reason is waiting to retry.
                            mDownloadManager.pause(mDownloadId);
                            List<Info> infos = mDownloadManager
                                    .getInfos(new long[]{mDownloadId});
                            if (infos.size() > 0) {
                                onDownloadPaused(infos.get(0), true);
                            }
                            break;
                        case StateButton.APPLYING: {
                            // The value "Launcher.Default" is treated as having no launcher to
                            // apply to, and only a toast is shown.
                            String launcherPkg = ThemeUtils.getLauncherPackageName();
                            if (!launcherPkg.equals("Launcher.Default")) {
                                LogUtil.d("ThemeDetailActivity-onClick",
                                        "mCustomProgressDialog=" + mCustomProgressDialog);
                                // A non-null dialog means an apply is already pending, so a second
                                // tap starts nothing. The dialog is cleared either by the failure
                                // path below or by the apply-complete receiver.
                                if (mCustomProgressDialog == null) {
                                    mCustomProgressDialog = CustomProgressDialog
                                            .createDialog(ThemeDetailActivity.this);
                                    mCustomProgressDialog.setText(R.string.now_applying);
                                    mCustomProgressDialog.show();
                                    ThemeOperator themeOperator = ThemeOperator.getInstance(ThemeDetailActivity.this);
                                    // If applyTheme returns false, the dialog is dismissed and a
                                    // failure toast shown. On success the dialog stays up until
                                    // the broadcast arrives. The download record is deleted and
                                    // the id reset, so later observer events no longer refer to
                                    // it.
                                    boolean ret = themeOperator.applyTheme(launcherPkg, mThemeInfo.getId(), mThemeInfo.getType(), true);
                                    if (!ret) {
                                        if (mCustomProgressDialog != null) {
                                            mCustomProgressDialog.dismiss();
                                            mCustomProgressDialog = null;
                                        }
                                        showToast(R.string.theme_apply_failed);
                                    } else {
                                        if (mDownloadId != -1) {
                                            mDownloadManager.delete(mDownloadId);
                                            mDownloadId = -1;
                                        }
                                    }
                                }
                            } else {
                                showToast(R.string.theme_nolauncher);
                            }
                            break;
                        }
                        case StateButton.BUYING: {
                            showToast(R.string.app_mop_buying);
                            break;
                        }
                        case StateButton.USING:
                            showToast(R.string.theme_using_hint);
                            break;
                        case StateButton.RESUMING:
                            Log.e(TAG, "download resume id=" + mDownloadId);
                            //点击之后把按钮置灰
                            mStateButton.setEnabled(false);
                            mStateButton.postDelayed(runnable, 2000);
                            if (NetworkUtil
                                    .isNetworkAvailable(mConnectivityManager)) {
                                // After the resume, the record is read back so the button shows
                                // PAUSING at once.
                                mDownloadManager.resume(mDownloadId);
                                List<Info> info = mDownloadManager
                                        .getInfos(new long[]{mDownloadId});
                                if (info.size() > 0) {
                                    onDownloadConnect(info.get(0), true);
                                }
                            } else {
                                showToast(R.string.network_unavailable);
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 恢复状态按钮的可点击状态
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            mStateButton.setEnabled(true);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initDownloadState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninitData();
        uninitView();
    }

    /**
     * One Toast is reused, so quick successive messages replace the text instead of queueing one
     * after another.
     */
    private Toast mToast;

    /**
     * Cancels the shared toast; showToast schedules it 2000 ms after the latest message.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }

    };

    /**
     * Any pending cancel is removed first, so the newest message gets the full 2000 ms before the
     * toast is cancelled. The toast is built on the application context.
     */
    public void showToast(int id) {
        mHandler.removeCallbacks(mRunnable);
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(id);
        }
        mToast.show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    /**
     * Passed when the confirm dialog is started.
     */
    private int requestCode = 1001;

    private void showDeleteDialog() {
        // Opens the confirm screen for a result; onActivityResult runs the delete on a positive
        // answer.
        Intent intent = new Intent(this, ConfirmDialog.class);
        startActivityForResult(intent, requestCode);

    }

    /**
     * Only resultCode is checked, not requestCode. A result of POSITIVE starts the delete, and NEGATIVE or
     * anything else does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case ConfirmDialog.POSITIVE:
                new DeleteTask().execute();
                break;
            case ConfirmDialog.NEGATIVE:
                break;
            default:
                break;
        }

    }

    /** the percentage of download status */
    private static String buildPercentageLabel(Context context, long totalBytes, long currentBytes) {
        Log.e(TAG, "mellario...totalBytes=" + totalBytes + " currentBytes=" + currentBytes);
        String string = "";

        if (totalBytes <= 0) {
            string = context.getString(R.string.theme_download_percent, 0);
        } else if (currentBytes > totalBytes) {
            string = context.getString(R.string.theme_download_percent, 100);
        } else {
            int percent = (int) ((currentBytes * 100l) / totalBytes);
            string = context.getString(R.string.theme_download_percent, percent);
        }
        return string;
    }

    /**
     * Preview names are added in initView before the pager asks for pages; each page is an
     * inflated layout holding one ImageView.
     */
    class MyPagerAdapter extends PagerAdapter {
        private ArrayList<String> previews = new ArrayList<String>();

        public void addPreviews(String preview) {
            previews.add(preview);
        }

        SparseArray<View> views = new SparseArray<View>();

        @Override
        public int getCount() {
            return previews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself, so a page matches its key object
            // by identity.
            return view == object;
        }

        /**
         * Where the image comes from depends on the online flag and the theme type. Online: the
         * preview string is used as a URI directly. Default type: assets under "default". Preset
         * type: assets under "themes/<fileName>". Internal type: a bitmap from storage, leaving
         * the view empty if none. Any other type: the cached preview file if it exists, otherwise
         * the remote URL, both with the listener that saves and retries.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("ThemeDetailActivity", "instantiateItem pos="+position);
            LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.theme_imageview, null);
            ImageView imageView = (ImageView) l.findViewById(R.id.imgview);
            if (!mOnline) {
                if (mThemeInfo.getType() == ThemeConstants.THEME_TYPE_DEFAULT) {
                    imageLoader.displayImage(ImageDownloader.Scheme.ASSETS.wrap("default" + File.separator + previews.get(position)),
                            imageView);
                } else if (mThemeInfo.getType() == ThemeConstants.THEME_TYPE_PRESET) {
                    imageLoader.displayImage(
                            ImageDownloader.Scheme.ASSETS.wrap("themes" + File.separator + mThemeInfo.getFileName() + File.separator + previews.get(position)),
                           imageView);
                } else if (mThemeInfo.getType() == ThemeConstants.THEME_TYPE_INTERNAL) {
                    Bitmap bmp = ExternalStorageUtil.getInternalThemePreview(ThemeDetailActivity.this,
                            mThemeInfo.getId(), previews.get(position));
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                    }
                } else {
                    FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
                    String preview = ExternalStorageUtil.getPreviewPath(mThemeInfo.getFileName(), previews.get(position), fileNameGenerator);
                    File previewfile = new File(preview);
                    // The original preview URL is stored as the tag so that a failed load from the
                    // cached file can fall back to it in onLoadingFailed.
                    imageView.setTag(previews.get(position));
                    if (previewfile.exists()) {
                        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(preview),imageView,imageLoadingListener);
                    } else {
                        imageLoader.displayImage(previews.get(position),imageView,imageLoadingListener);
                    }
                }
            } else {
                imageLoader.displayImage(previews.get(position),imageView);
            }

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    long cTime = System.currentTimeMillis();

                    //判断loadActivity是否存活  true loadActivity是存活的   false  loadActivity不存在了
                    boolean b = ThemeApplication.isLocalThemeViewPagerActivityExists();

                    // The title bar and indicator toggle together. Taps are accepted when the
                    // listing activity exists, or when more than 3000 ms separate this tap from
                    // mClickTime.
                    if (b||cTime - mClickTime > 3000) {
                        mIsShowTitle = !mIsShowTitle;
                        if (mIsShowTitle) {
                            mTitleView.setVisibility(View.VISIBLE);

                            mLinePageIndicator.setVisibility(View.VISIBLE);
                        } else {
                            mTitleView.setVisibility(View.GONE);
                            mLinePageIndicator.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Added at index 0 of the container; the returned layout is the key object that
            // isViewFromObject compares against.
            container.addView(l, 0);
            return l;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout object that instantiateItem returned.
            container.removeView((View) object);
        }
    }

    /**
     * Read from the "online" intent extra in initData; decides the preview source in
     * instantiateItem.
     */
    private boolean mOnline;
    /**
     * The shared image loader singleton; displayImage needs it to have been initialised with a
     * configuration beforehand.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 初始化下载状态
     */
    private void initDownloadState() {
        // Records are looked up by the theme URL, not by id, so a download started from another
        // screen is found too; only the first match is used.
        mLastStatus = -1;
        List<Info> infos = mDownloadManager.getInfosByUrl(mThemeInfo.getUrl());
        Log.e(TAG, "initDownloadState id=" + mDownloadId);
        Log.e(TAG, "initDownloadState tasks=" + infos.size());
        if (infos.size() > 0) {
            Info info = infos.get(0);
            mDownloadId = info.mId;
            // A successful record with no theme file on storage means the file was removed. The
            // theme is announced as deleted, reset to FREE, reported to the list listener, and its
            // record is removed.
            if (info.mStatus == android.app.DownloadManager.STATUS_SUCCESSFUL && !ExternalStorageUtil.hasDownload(
                    Long.parseLong(mThemeInfo.getId()))) {
                Intent intent = new Intent();
                intent.putExtra("id", mThemeInfo.getId());
                intent.setAction("com.mellario.theme3d.delete");
                sendBroadcast(intent);
                mThemeInfo.setState(State.FREE);
                if(ThemeApplication.getInstance() != null){
                    OnListChangedListener listener = ThemeApplication
                            .getOnListChangedListener();
                    if (listener != null) {
                        listener.onDeleteListener(mThemeInfo, false);
                    }
                }
                mDownloadManager.delete(mDownloadId);
                mDownloadId = -1;

            }
        }
        // With no record left, a type 0 theme shows as finished if its file exists. Otherwise it
        // goes back to state DOWNLOADING, and the same delete broadcast and listener call are repeated.
        if (mDownloadId != -1) {
            updateDownloadState(false);
        } else {
            if (mThemeInfo.getType() == ThemeConstants.THEME_TYPE_DOWNLOAD) {
                if (ExternalStorageUtil.hasDownload(Long.parseLong(mThemeInfo.getId()))) {
                    onDownloadFinished(false);
                } else {
                    onDownloadInit(StateButton.DOWNLOADING, false);
                    Intent intent = new Intent();
                    intent.putExtra("id", mThemeInfo.getId());
                    intent.setAction("com.mellario.theme3d.delete");
                    sendBroadcast(intent);
                    mThemeInfo.setState(State.FREE);
                    if(ThemeApplication.getInstance() != null){
                        OnListChangedListener listener = ThemeApplication.getOnListChangedListener();
                        if (listener != null) {
                            listener.onDeleteListener(mThemeInfo, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The Handler is created during construction on the main thread, so onChange runs on the UI
     * thread. Each change re-queries the record and re-maps the button.
     */
    private ContentObserver mCo = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            updateDownloadState(true);
        }
    };

    private void updateDownloadState(boolean isToast) {
        // Any id of 0 or below counts as no download record. In that case a type 0 theme that is
        // not the current theme shows APPLYING or DOWNLOADING depending only on whether the file exists on
        // storage. Other themes keep their button state.
        if (mDownloadId <= 0) {
            if (mThemeInfo.getType() != ThemeConstants.THEME_TYPE_DOWNLOAD || mThemeInfo.getId().equals(ThemeUtils.getCurrentTheme())) {
                return;
            }
            if (ExternalStorageUtil.hasDownload(Long.parseLong(mThemeInfo.getId()))) {
                onDownloadInit(StateButton.APPLYING, false);
                setDeleteImageState(true);
            } else {
                onDownloadInit(StateButton.DOWNLOADING, false);
            }
            return;
        }
        // Normally at most one record comes back for one id. The status change is still computed
        // per record against mLastStatus.
        List<Info> tasks = mDownloadManager.getInfos(new long[]{mDownloadId});
        Log.e(TAG, "updateDownloadState id=" + mDownloadId);
        Log.e(TAG, "updateDownloadState tasks=" + tasks.size());

        for (Info task : tasks) {
            // Example: a poll that sees SUCCESSFUL after RUNNING has statusChanged true and
            // finishes once. Later notifications that still report SUCCESSFUL find no change and
            // skip the finish broadcast.
            boolean statusChanged = task.mStatus != mLastStatus;
            mLastStatus = task.mStatus;
            Log.e(TAG, "updateDownloadState status=" + task.mStatus);
            Log.e(TAG, "updateDownloadState total=" + task.mTotalBytes);
            Log.e(TAG, "updateDownloadState current=" + task.mCurrentBytes);
            switch (task.mStatus) {
                case android.app.DownloadManager.STATUS_PENDING:
                    onDownloadConnect(task, isToast);
                    break;
                case android.app.DownloadManager.STATUS_RUNNING:
                    // An unknown total (0 or below) is treated as still connecting; both branches
                    // end with the button in PAUSING.
                    if (task.mTotalBytes > 0) {
                        onDownloadUpdated(task, isToast);
                    } else {
                        onDownloadConnect(task, isToast);
                    }

                    break;
                case android.app.DownloadManager.STATUS_PAUSED:
                    Log.e(TAG, "updateDownloadState pausedReason="
                            + task.mReason);
                    onDownloadPaused(task, isToast);
                    break;
                case android.app.DownloadManager.STATUS_SUCCESSFUL:
                    if (statusChanged) onDownloadFinished(isToast);
                    break;
                case android.app.DownloadManager.STATUS_FAILED:
                    Log.e(TAG, "updateDownloadState failedReason="
                            + task.mReason);
                    // The button is updated on every failed poll; the toast appears only on the
                    // first poll that sees the failure.
                    onDownloadFailed(task, isToast && statusChanged);
                    break;

                default:
                    break;
            }
        }
    }

    private void onDownloadUpdated(Info task, boolean isToast) {
        // When current equals a positive total, the button is disabled for 1 second before the
        // state is set to PAUSING.
        if ((task.mCurrentBytes == task.mTotalBytes)&&(task.mTotalBytes > 0)) {
            //已经下载不可点击
            mStateButton.setEnabled(false);
            //1秒后恢复可点击
            mStateButton.postDelayed(runnable,1000);

        }
        // While data is flowing, the button offers pause.
        mStateButton.setState(StateButton.PAUSING);
    }


    /**
     * For a theme that is not the current one, the button moves to APPLYING, delete is enabled,
     * and the id is stored under "userDownloadedThemeListTheme". The DownloadComplete broadcast
     * with id, summary, fileName and thumbpic is sent in both cases.
     */
    public void onDownloadFinished(boolean isToast) {
        // 下载完成
        if (!mThemeInfo.getId().equals(ThemeUtils.getCurrentTheme())) {
            mStateButton.setState(StateButton.APPLYING);
            setDeleteImageState(true);
            SharedPreferencesUtil.saveArray(ThemeDetailActivity.this, "userDownloadedThemeListTheme",
                    mThemeInfo.getId());
        }
        Intent intent = new Intent();
        intent.putExtra("id", mThemeInfo.getId());
        intent.putExtra("summary", mThemeInfo.getSummary());
        intent.putExtra("fileName", mThemeInfo.getFileName());
        intent.putExtra("thumbpic", mThemeInfo.getThumbpic());
        intent.setAction("com.mellario.theme3d.DownloadComplete");
        Log.i("jordan", "send ACTION_THEME_DOWNLOAD_COMPLETE broadcast, intent = :"
                + intent);
        sendBroadcast(intent);

    }

    public void onDownloadInit(int status, boolean isToast) {
        Log.e(TAG, "now is ....onDownloadInit");
        // Sets any given button state and turns delete off.
        mStateButton.setState(status);
        setDeleteImageState(false);
    }


    /**
     * The button is first set to RESUMING with delete enabled. Reason 1008 then resets it through
     * onDownloadInit to DOWNLOADING, with delete disabled. The other reasons only choose which toast to
     * show, and only when isToast is true.
     */
    public void onDownloadFailed(Info task, boolean isToast) {
        mStateButton.setState(StateButton.RESUMING);
        setDeleteImageState(true);
        if (task.mReason == android.app.DownloadManager.ERROR_CANNOT_RESUME) {
            onDownloadInit(StateButton.DOWNLOADING, isToast);
            if (isToast) {
                Toaster.getInstance(this).showToast(task.mDescription + " "
                        + getText(R.string.app_mop_download_failed));
            }

        } else if (task.mReason == android.app.DownloadManager.ERROR_DEVICE_NOT_FOUND) {
            if (isToast) {
                Toaster.getInstance(this).showToast(
                        R.string.app_mop_sdcard_removed);
            }
        } else if (task.mReason == android.app.DownloadManager.ERROR_INSUFFICIENT_SPACE) {
            if (isToast) {
                Toaster.getInstance(this).showToast(
                        R.string.app_mop_sdcard_nospace);
            }
        } else if (task.mReason == 1010) {
            if (isToast) {
                Toaster.getInstance(this).showToast(
                        R.string.app_mop_networkforbidden);
            }

        } else {
            if (isToast) {
                Toaster.getInstance(this).showToast(task.mDescription + " "
                        + getText(R.string.app_mop_download_failed));
            }
        }
    }

    /**
     * Apply-in-progress dialog. A non-null value blocks another apply. It is cleared by the apply
     * failure path or by the apply-complete receiver.
     */
    private CustomProgressDialog mCustomProgressDialog;

    /**
     * onPreExecute shows a progress dialog. The background step waits 500 ms, removes the theme
     * files, and deletes the download record. doInBackground returns true on its only path, so
     * onPostExecute sends the delete broadcast, notifies the list listener, records the id under
     * "userDeletedThemeListTheme", shows the success toast, and closes the screen 300 ms later.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * This field belongs to the task and hides the activity's apply dialog inside it, so
         * dismissing here never touches an apply in progress.
         */
        CustomProgressDialog mCustomProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            if (mCustomProgressDialog == null) {
                mCustomProgressDialog = CustomProgressDialog
                        .createDialog(ThemeDetailActivity.this);
                mCustomProgressDialog
                        .setText(getText(R.string.theme_delete_hint));
                mCustomProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The short wait keeps the progress dialog visible; an interruption is only
                // printed and the delete still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ExternalStorageUtil.deleteTheme(mThemeInfo.getFileName());
            mDownloadManager.delete(mDownloadId);
            // Cleared so later observer events treat the theme as having no download record.
            mDownloadId = -1;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mCustomProgressDialog != null
                    && mCustomProgressDialog.isShowing()) {
                mCustomProgressDialog.dismiss();
                mCustomProgressDialog = null;
            }

            if (result) {
                Intent intent = new Intent();
                intent.putExtra("id", mThemeInfo.getId());

                intent.setAction("com.mellario.theme3d.delete");
                sendBroadcast(intent);
                if(ThemeApplication.getInstance() != null){
                    OnListChangedListener listener = ThemeApplication.getOnListChangedListener();
                    if (listener != null) {
                        listener.onDeleteListener(mThemeInfo, false);
                    }
                }
                SharedPreferencesUtil.saveArray(ThemeDetailActivity.this, "userDeletedThemeListTheme",
                        mThemeInfo.getId());

                showToast(R.string.app_mop_toast_delete_success);
            } else {
                showToast(R.string.app_mop_toast_delete_failed);
            }

            // onPostExecute runs on the UI thread, so this Handler posts the finish to the main
            // looper.
            Handler handler = new Handler();
            //延迟300ms关闭界面
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 300);

        }
    }

    /**
     * A download waiting to retry leaves the button unchanged. Any other pause shows RESUMING,
     * with a toast only for an unknown reason and only when asked for.
     */
    public void onDownloadPaused(Info info, boolean isToast) {
        if (info.mReason == android.app.DownloadManager.PAUSED_WAITING_TO_RETRY) {
            return;
        }
        mStateButton.setState(StateButton.RESUMING);
        if (isToast && info.mReason == android.app.DownloadManager.PAUSED_UNKNOWN) {
            Toaster.getInstance(this).showToast(info.mDescription + " "
                    + getText(R.string.app_mop_download_failed));
        }
    }


    public void onDownloadConnect(Info info, boolean isToast) {
        // Pending or connecting downloads show the pause action, the same as running ones.
        mStateButton.setState(StateButton.PAUSING);
    }

    /**
     * The icon drawable is taken from the application's resources, and mDelete is set to match it.
     */
    private void setDeleteImageState(boolean canDelete) {
        if (canDelete) {
            mDelete = true;
            mImageViewCrash.setBackgroundDrawable(ThemeApplication.getInstance().getResources()
                    .getDrawable(R.drawable.theme_delete_enable));
        } else {
            mDelete = false;
            mImageViewCrash.setBackgroundDrawable(ThemeApplication.getInstance().getResources()
                    .getDrawable(R.drawable.theme_delete_disable));
        }
    }

    /**
     * Used only for downloaded-type previews that go through the cached-file-or-URL path.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        public void onLoadingStarted(String imageUri, View view) {

        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            LogUtil.d(TAG,"onLoadingFailed");
            LogUtil.d(TAG,"onLoadingFailed imageUri="+imageUri);
            LogUtil.d(TAG,"onLoadingFailed failReason="+failReason);
            if (view!=null){

                String imageUrl = (String) view.getTag();
                LogUtil.d(TAG,"onLoadingFailed imageUrl="+imageUrl);
                if (imageUrl!=null){
                    ImageLoader.getInstance().displayImage(imageUrl, (ImageView)view);
                    if (ImageDownloader.Scheme.FILE==ImageDownloader.Scheme.ofUri(imageUri)) {
                        String file = ImageDownloader.Scheme.FILE.crop(imageUri);

                        File file2 = new File(file);
                        if (file2.exists()) {
                            file2.delete();
                            ImageLoader.getInstance().loadImage(imageUrl, this);
                        }
                    }
                }

            }

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            dealLoadingComplete(imageUri, loadedImage);
        }

        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * 处理Loading完成事件
     */
    private void dealLoadingComplete(final String imageUri, final Bitmap loadedImage) {
        new Thread() {
            public void run() {
                // 生成图片名
                String name = ThemeApplication.getDiscCacheFileNameGenerator().generate(imageUri);
                File file = new File(ExternalStorageUtil.getDownloadDir(mThemeInfo.getId()), name);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    if (fos != null && loadedImage != null) {
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 0, fos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.closeQuietly(fos);
                }
            }
        }.start();
    }



    /**
     * 主题应用完成的广播
     */
    private class ThemeApplyCompleteReceiver extends BroadcastReceiver {

        /**
         * The same action can arrive from an apply started elsewhere; only this screen's own
         * pending dialog changes the button.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ThemeApplyCompleteReceiver:" + intent.getAction());
            LogUtil.d("ThemeDetailActivity-onReceive",
                    "mCustomProgressDialog=" + mCustomProgressDialog);
            // The button is set to USING and delete disabled only if this screen's apply dialog is
            // still showing. The success toast is shown for every broadcast received.
            if (mCustomProgressDialog != null
                    && mCustomProgressDialog.isShowing()) {
                try {
                    mCustomProgressDialog.dismiss();
                    mCustomProgressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mStateButton.setState(StateButton.USING);
                setDeleteImageState(false);

            }
            Toaster.getInstance(context).showToast(
                    R.string.theme_apply_success);
        }

    }
    /**
     * Redraws the pager container on every scroll step; scroll state and selection changes are
     * ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int position){

        }

        /**
         * The container also shows the edges of neighbouring pages in its margins, and
         * invalidating it keeps those edges drawn while a page is moving.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            if (viewPagerContainer!=null) {
                viewPagerContainer.invalidate();
            }

        }
        public void onPageSelected(int position){

        }

    }

}
