/*
 * Shows one theme in a list as a thumbnail, a name, a mask strip and a state button, and keeps
 * that state in step with the theme's download record. setThemeInfoResponse binds a theme and
 * calls loadFromDatabase, which reads the record stored under the theme's temp file path and sets
 * the mask and button from its status. While the view is attached, a content observer on the
 * download manager's URI calls updateDownloadState on every change. That method sends the record
 * to the update, finished, paused or failed handler. The child views must be found in
 * onFinishInflate before any theme is bound.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.downloadmanager.DownloadManager.Info;
import com.mellario.theme3d.R;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.OnListChangedListener;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.response.ThemeInfoResponse;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.Toaster;

import java.io.File;
import java.util.List;

/**
 * 主题列表项
 */
public class ThemeItemView extends RelativeLayout {

    private ImageView mImageViewBackground;
    // theme applied or downloaded
    private TextView mMask;

    private Button mDownloadState;
    private TextView mTextViewName;

    private DownloadManager mDownloadManager;

    private ThemeInfoResponse mThemeInfoResponse;

    private Context mContext;

    /**
     * Last download status seen, or -1 when there is no record. loadFromDatabase seeds it when a
     * theme is bound, so a download that is already successful then is not seen as a change on the
     * next observer callback and does not send the completion broadcast again.
     */
    private int mLastStatus = -1;

    /**
     * The no-argument Handler ties callbacks to the looper of the thread that builds the view, so
     * onChange and the view updates it triggers run on that thread.
     */
    private ContentObserver mCo = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            updateDownloadState();
        }
    };

    public ThemeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDownloadManager = DownloadManager.getInstance(context);
        LogUtil.log("ThemeItemView ");
    }

    public void setThemeInfoResponse(ThemeInfoResponse themeInfoResponse) {
        this.mThemeInfoResponse = themeInfoResponse;
        loadFromDatabase();
    }

    /**
     * Needs a bound theme and the views found in onFinishInflate. Only the first record found for
     * the temp file path is used.
     */
    public void loadFromDatabase() {
        File downloadFilePath = new File(ThemeUtils.getThemeTempFilePath(Long.toString(mThemeInfoResponse.getId())));
        List<Info> list = mDownloadManager.getInfos(downloadFilePath.getAbsolutePath());
        mLastStatus = list.size() != 0 ? list.get(0).mStatus : -1;
        if (list.size() != 0) {
            // Resets the mask and button to the not-downloaded look first; only the successful
            // case below switches them to the finished look.
            setIsDownloadFinish(false);
            Info info = list.get(0);
            switch (info.mStatus) {
                case android.app.DownloadManager.STATUS_PENDING:
                    reStoreProgress();
                    setProgressStartState(getPercent(info));
                    break;
                case android.app.DownloadManager.STATUS_RUNNING:
                    mDownloadState.setText(R.string.theme_download_running);
                    reStoreProgress();
                    setProgressStartState(getPercent(info));
                    break;
                case android.app.DownloadManager.STATUS_SUCCESSFUL:
                    setIsDownloadFinish(true);
                    setProgressGone();
                    break;
                case android.app.DownloadManager.STATUS_PAUSED:
                    mDownloadState.setText(R.string.theme_download_pause);
                    reStoreProgress();
                    setProgressStopState(getPercent(info));
                    break;
                case android.app.DownloadManager.STATUS_FAILED:
                    reStoreProgress();
                    setProgressStopState(getPercent(info));
                    break;
                default:
                    setProgressGone();
                    break;
            }
        } else {
            setProgressGone();
        }
    }

    /**
     * Works out the whole percent done from the record's byte counts. For example, 50 of 200 bytes
     * gives 25, and an unknown total of -1 gives 0. When more bytes have arrived than the total,
     * the total on the record itself is raised to the current count, so the result is capped at
     * 100.
     */
    private int getPercent(Info info) {
        if (info.mTotalBytes != -1 && info.mTotalBytes < info.mCurrentBytes) {
            info.mTotalBytes = info.mCurrentBytes;
        }
        int percent = info.mTotalBytes == -1 ? 0 : (int) (100 * info.mCurrentBytes / info.mTotalBytes);
        return percent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with descendants included, so a change to any single download's URI below
        // CONTENT_URI also reaches the observer. The unregister on detach stops updates to views
        // that are no longer shown.
        mContext.getContentResolver().registerContentObserver(DownloadManager.CONTENT_URI, true, mCo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.getContentResolver().unregisterContentObserver(mCo);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageViewBackground = (ImageView) findViewById(R.id.imageView_theme);
        // The thumbnail is a quarter of the screen wide with a 9:16 portrait shape; a 1080 px
        // screen gives 270 by 480. The mask takes the same width and a third of that height (160).
        // The button takes half the mask height (80) and three fifths of the width (162).
        int screenWidth = ThemeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        LayoutParams imageViewlp = (LayoutParams) mImageViewBackground.getLayoutParams();
        imageViewlp.width = screenWidth / 4;
        imageViewlp.height = imageViewlp.width * 16 / 9;
        mImageViewBackground.setLayoutParams(imageViewlp);

        mMask = (TextView) findViewById(R.id.mask);

        LayoutParams masklp = (LayoutParams) mMask.getLayoutParams();
        masklp.width = imageViewlp.width;
        masklp.height = imageViewlp.height / 3;
        mMask.setLayoutParams(masklp);

        mDownloadState = (Button) findViewById(R.id.btn_apply);
        LayoutParams applylp = (LayoutParams) mDownloadState.getLayoutParams();
        applylp.height = masklp.height / 2;
        applylp.width = imageViewlp.width * 3 / 5;
        mDownloadState.setLayoutParams(applylp);
        // Locales whose country is neither CN nor TW get the separate English text size.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")
                && !getResources().getConfiguration().locale.getCountry().equals("TW")) {
            mDownloadState.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.theme_list_item_button_textsize_en));
        } else {
            mDownloadState.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.theme_list_item_button_textsize));
        }

        mTextViewName = (TextView) findViewById(R.id.textView_theme_name);
    }

    public void setText(CharSequence text) {
        mTextViewName.setText(text);
    }

    public ImageView getImageViewBackground() {
        return mImageViewBackground;
    }

    public TextView getTextViewName() {
        return mTextViewName;
    }

    // Progress hooks; no-op here
    public void reStoreProgress() {
    }

    public void setProgressGone() {
    }

    public void setProgressStartState(int percent) {

    }

    public void setProgressStopState(int percent) {

    }

    /**
     * Ignores records whose URL differs from the bound theme's apk URL. For a match it shows the
     * unfinished look and the current percent, and it runs on every pending or running callback,
     * not only when the status changes.
     */
    private void onDownloadUpdated(Info info) {
        if (mThemeInfoResponse != null) {
            if (info.mDownloadUrl.equals(mThemeInfoResponse.getApkUrl())) {
                reStoreProgress();
                setIsDownloadFinish(false);
                int percentUpdate = getPercent(info);
                setProgressStartState(percentUpdate);
            }
        }
    }

    /**
     * Acts only when the record's URL equals the theme's apk URL. It runs only when the observed
     * status changes to finished, so the listener and the broadcast fire once per completion.
     */
    private void onDownloadFinished(Info info) {
        if (mThemeInfoResponse != null) {
            if (info.mDownloadUrl.equals(mThemeInfoResponse.getApkUrl())) {
                setIsDownloadFinish(true);
                mThemeInfoResponse.setState(ThemeInfoResponse.State.DOWNLOADED);
                if(ThemeApplication.getInstance() != null) {
                    OnListChangedListener listener = ThemeApplication.getOnListChangedListener();
                    if (listener != null) {
                        listener.onAddListener(ThemeInfo.copyFrom(mThemeInfoResponse));
                    }
                }
                
                //发出完成下载的广播
                Intent intent = new Intent();
                // The broadcast extras come from a fresh ThemeInfo copy of the bound response,
                // taken after its state was set to DOWNLOADED.
                ThemeInfo data = ThemeInfo.copyFrom(mThemeInfoResponse);
                intent.putExtra("id", data.getId());
                intent.putExtra("summary", data.getSummary());
                intent.putExtra("fileName", data.getFileName());
                intent.putExtra("thumbpic", data.getThumbpic());

                intent.setAction("com.mellario.theme3d.DownloadComplete");
                Log.i("devuser", "send ACTION_THEME_DOWNLOAD_COMPLETE broadcast, intent = :" + intent);
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void onDownloadInit(Info info) {
    }

    /**
     * Reached only when the status turns to failed. It stops the progress at the last percent,
     * then picks the toast text from the record's reason code. A cannot-resume error or any reason
     * not listed gets the record's description plus the generic failure text.
     */
    private void onDownloadFailed(Info info) {
        setProgressStopState(getPercent(info));
        // Toasts use the application context rather than the view's context.
        Context cxt = ThemeApplication.getInstance();
        if (info.mReason == android.app.DownloadManager.ERROR_CANNOT_RESUME) {
            onDownloadInit(info);
            Toaster.getInstance(cxt).showToast(info.mDescription + " " + cxt.getText(R.string.app_mop_download_failed));
        } else if (info.mReason == android.app.DownloadManager.ERROR_DEVICE_NOT_FOUND) {
            Toaster.getInstance(cxt).showToast(R.string.app_mop_sdcard_removed);
        } else if (info.mReason == android.app.DownloadManager.ERROR_INSUFFICIENT_SPACE) {
            Toaster.getInstance(cxt).showToast(R.string.app_mop_sdcard_nospace);
        } else if (info.mReason == 1010) {
            Toaster.getInstance(cxt).showToast(R.string.app_mop_networkforbidden);
        } else {
            Toaster.getInstance(cxt).showToast(info.mDescription + " " + cxt.getText(R.string.app_mop_download_failed));
        }
    }

    private void onDownloadPaused(Info info) {
        setProgressStopState(getPercent(info));
    }

    private void updateDownloadState() {
        // Does nothing until a theme has been bound, since the observer can fire as soon as the
        // view is attached.
        if (mThemeInfoResponse != null) {
            String downloadFilePath = ThemeUtils.getThemeTempFilePath(Long.toString(mThemeInfoResponse.getId()));
            List<Info> list = mDownloadManager.getInfos(downloadFilePath);

            if (list.size() != 0) {
                Info info = list.get(0);
                // Compared before mLastStatus is overwritten, so the finished and failed handlers
                // fire once per status change. Pending, running and paused refresh on every
                // callback.
                boolean statusChanged = info.mStatus != mLastStatus;
                mLastStatus = info.mStatus;
                switch (info.mStatus) {
                    case android.app.DownloadManager.STATUS_PENDING:
                    case android.app.DownloadManager.STATUS_RUNNING:
                        onDownloadUpdated(info);
                        break;
                    case android.app.DownloadManager.STATUS_SUCCESSFUL:
                        if (statusChanged) onDownloadFinished(info);
                        break;
                    case android.app.DownloadManager.STATUS_PAUSED:
                        onDownloadPaused(info);
                        break;
                    case android.app.DownloadManager.STATUS_FAILED:
                        if (statusChanged) onDownloadFailed(info);
                        break;
                    default:
                        if (statusChanged) onDownloadFinished(info);
                        break;
                }
            }
        }
    }

    /**
     * Needs the views from onFinishInflate. When the download is finished and the bound theme is
     * the current one, the mask grows to width*16/9, the full thumbnail height (270 wide gives
     * 480). The name then takes the selected color and the button loses its background. Otherwise
     * the mask height is worked out from the screen width as in onFinishInflate, e.g.
     * 1080/4*16/9/3 = 160.
     */
    public void setIsDownloadFinish(boolean finish) {
        LayoutParams lp = (LayoutParams) mMask.getLayoutParams();
        int screenWidth = ThemeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        Resources rs = ThemeApplication.getInstance().getResources();
        if (finish) {
           ThemeInfo themeInfo = ThemeInfo.copyFrom(mThemeInfoResponse);
           if (themeInfo.getId().equals(ThemeUtils.getCurrentTheme())) {
               lp.height = lp.width * 16 / 9;
               mTextViewName.setTextColor(rs.getColor(R.color.tab_text_select));
               mDownloadState.setBackgroundDrawable(null);
               mDownloadState.setText(R.string.app_mop_using);
           }else {
               lp.height = screenWidth / 4 * 16 / 9 / 3;

               mTextViewName.setTextColor(ThemeApplication.getInstance().getResources().getColor(R.color.tab_text_unselect));
               mDownloadState.setBackgroundDrawable(rs.getDrawable(R.drawable.theme_item_state_bg));
               mDownloadState.setText(R.string.app_mop_applying);
           }
        } else {
            lp.height = screenWidth / 4 * 16 / 9 / 3;
            mDownloadState.setBackgroundDrawable(rs.getDrawable(R.drawable.theme_item_state_bg));
            mDownloadState.setText(R.string.theme_download);
            mTextViewName.setTextColor(ThemeApplication.getInstance().getResources().getColor(R.color.tab_text_unselect));
        }
        // Padding is cleared after each background change, because setting a drawable background
        // can apply that drawable's own padding.
        mDownloadState.setPadding(0, 0, 0, 0);
        // The mask's layout params were changed in place, and setting them again is what makes the
        // new height take effect.
        mMask.setLayoutParams(lp);
    }

    public Button getDownloadBtn() {
        return mDownloadState;
    }

    public boolean startDownload() {
        return true;
    }

}
