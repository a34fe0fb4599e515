/*
 * Shows a row of up to three online theme tiles and handles taps on them. The constructor inflates
 * three tiles, and setContents stores the list. addContents, which needs setContents first, fills
 * one tile per entry and loads each thumbnail through Universal Image Loader. It wires the
 * thumbnail to the detail screen and the action button to download, apply or open by the theme's
 * state, then hides unused tiles. onLayout spaces the tiles evenly, and showToast reuses one toast
 * that a delayed handler callback cancels.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellario.downloadmanager.DownloadManager;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.Util;
import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.ThemeDetailActivity;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.response.ThemeInfoResponse;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.ImageUtils;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiLinearLayout extends LinearLayout
{

    /**
     * Null until setContents runs; addContents iterates it.
     */
    private ArrayList<ThemeInfoResponse> mThemeInfoResponses = null;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Non-null only while an apply is running. The apply branch treats it as a guard, so a second
     * tap during an apply is ignored.
     */
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Shared by every tile. The default thumbnail shows while loading and on failure. Images are
     * cached in memory and on disc, decoded as RGB_565 to halve memory per pixel, and stretched to
     * the view's exact size.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_thumb)
            .showImageOnFail(R.drawable.default_thumb).cacheInMemory(true)
            .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();


    public MultiLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext= context;
        mLayoutInflater = LayoutInflater.from(context);

        // Three tiles, one per entry; addContents fills them in list order and hides the ones left
        // over.
        for (int i = 0; i < 3; i++)
        {
            ThemeItemView view = (ThemeItemView)mLayoutInflater.inflate(
                    R.layout.theme_item, null);
            addView(view);
        }
    }

    public void setContents(ArrayList<ThemeInfoResponse> contents)
    {
        mThemeInfoResponses = contents;
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        int count = this.getChildCount();
        if (count == 0)
        {
            return;
        }
        else
        {
            int width = r - l;
            // Same spacing as the local row. A 720 px row with 200 px tiles gives gaps of
            // (720-600)/4 = 30, so tiles start at 30, 260 and 490.
            int columnWidth = this.getChildAt(0).getMeasuredWidth();
            int remain = width - 3 * columnWidth;
            int padding = remain / 4;
            for (int i = 0; i < count; i++)
            {
                this.getChildAt(i).layout(
                        i * columnWidth + (i + 1) * padding,
                        0,
                        i * columnWidth + columnWidth + (i + 1) * padding,
                        this.getChildAt(i).getMeasuredHeight());

            }
        }

    }

    public void addContents()
    {
        // i counts filled tiles. After the loop it is the index of the first unused tile.
        int i = 0;
        for (final ThemeInfoResponse themeInfoResponse : mThemeInfoResponses)
        {
            i++;
            ThemeItemView view = (ThemeItemView)this.getChildAt(i - 1);
            view.setThemeInfoResponse(themeInfoResponse);
            view.setText(themeInfoResponse.getTitle());
            imageLoader.displayImage(
                    themeInfoResponse.getIconName(),
                    view.getImageViewBackground(),
                    options,
                    new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason)
                        {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage)
                        {
                            // Records that the thumbnail is now cached. Start, failure and cancel
                            // leave the flag as it was.
                            themeInfoResponse.setThumbDownloaded(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view)
                        {
                        }
                    });
            // Made visible again because an earlier call with a shorter list may have hidden this
            // tile.
            view.setVisibility(View.VISIBLE);

            view.getImageViewBackground().setOnClickListener(
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(getContext(),
                                    ThemeDetailActivity.class);
                            // The detail screen gets a ThemeInfo copied at tap time, flagged as an
                            // online theme.
                            ThemeInfo themeInfo = ThemeInfo
                                    .copyFrom(themeInfoResponse);
                            intent.putExtra("themeinfo_key", themeInfo);
                            intent.putExtra("online", true);
                            getContext().startActivity(intent);                            
                        }
                    });

            view.getDownloadBtn().setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    DownloadManager downloadManager = DownloadManager.getInstance(mContext);
                    // The temporary download path is keyed by theme id. A download record already
                    // stored for that path blocks a new download below.
                    File downloadFile = new File(ThemeUtils.getThemeTempFilePath(Long.toString(themeInfoResponse.getId())));
                    
                    List<DownloadManager.Info> infos = downloadManager.
                            getInfos(downloadFile.getAbsolutePath());
                    
                    final ThemeInfo themeInfo = ThemeInfo
                            .copyFrom(themeInfoResponse);

                    ConnectivityManager cm = 
                            (ConnectivityManager)mContext.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Checks run in order: network, then theme directory, then the theme's state.
                    // A new download starts only when no record exists for the temp path and the
                    // theme is neither downloaded nor applied. A downloaded theme is applied and
                    // an applied one opens its detail screen. A tap on an undownloaded theme that
                    // already has a record does nothing.
                    if(!NetworkUtil.isNetworkAvailable(cm))
                    {
                        showToast(R.string.network_unavailable);
                    }
                    else if(ExternalStorageUtil.getThemeDirectory()==null)
                    {
                        showToast(R.string.sdcard_unavailable);
                    }
                    else if(infos.size()==0 && 
                            themeInfoResponse.getState().ordinal()!=ThemeInfo.State.DOWNLOADED.ordinal() &&
                            themeInfoResponse.getState().ordinal()!=ThemeInfo.State.APPLIED.ordinal())
                    {
                        if (ExternalStorageUtil.getThemeDirectory() != null)
                        {
                            themeInfo.setType(ThemeConstants.THEME_TYPE_DOWNLOAD); 
                            // A background thread writes the theme's XML config into its theme
                            // folder and copies the cached thumbnail there. Meanwhile this thread
                            // enqueues the download, so the two run at the same time.
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    ExternalStorageUtil.saveConfig(
                                            ThemeInfo.createXml(themeInfo), 
                                            ThemeUtils.getThemePath(themeInfo.getId()));
                                    String folderPath = ThemeUtils.getThemePath(themeInfo.getId());
                                    File file = new File(folderPath);
                                    if(!file.exists())
                                    {
                                        Log.d("kyle","mkdirs "+file.getAbsolutePath());
                                        file.mkdirs();
                                    }

                                    ImageUtils.copyBitmapFromDisc(themeInfo, file);
                                   
                                }

                            }.start();
                            
                            String filePath = ThemeUtils.
                                    getThemeTempFilePath(themeInfo.getId());
                            
                            // The archive downloads to the temp path from the theme's URL. Its
                            // title and description are both the theme name.
                            DownloadManager.Request r = new DownloadManager.Request(
                                    themeInfo.getUrl(), filePath);

                            r.setTitle(themeInfo.getName());
                            r.setLogo(R.drawable.ic_launcher);
                            r.setSmallLogo(R.drawable.theme_notification);
                            r.setDescription(themeInfo.getName());
                            r.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            downloadManager.enqueue(r);
                        }
                    } else if (themeInfoResponse.getState().ordinal() ==
                            ThemeInfo.State.DOWNLOADED.ordinal())
                    {

                        // 添加点击应用时间
                        LauncherDataEventTime applyEvent = new LauncherDataEventTime(7, 0,
                                themeInfo.getId(), null, Util.getStringFormatDate());
                        // The apply-click event is added to the shared Util list and the whole
                        // list is saved to shared preferences. This happens before the launcher
                        // check and the dialog guard, so it is recorded even when no apply
                        // follows.
                        Util.mArrayList.add(applyEvent);
                        Util.SaveArrayListToSharePreference(mContext,
                                Util.mArrayList);

                        String launcherPkg = ThemeUtils.
                                getLauncherPackageName();
                        // A launcher name of Launcher.Default gives the no-launcher toast instead
                        // of an apply.
                        if(!launcherPkg.equals("Launcher.Default"))
                        {

                            LogUtil.d("Theme-onClick",
                                    "mCustomProgressDialog=" + String.valueOf(mCustomProgressDialog));
                            // While the dialog field is set, further taps do nothing. Both
                            // outcomes below clear it.
                            if (mCustomProgressDialog == null)
                            {
                                mCustomProgressDialog = CustomProgressDialog
                                        .createDialog(mContext);
                                mCustomProgressDialog
                                        .setText(R.string.now_applying);
                                mCustomProgressDialog.show();
                                ThemeOperator themeOperator = ThemeOperator
                                        .getInstance(mContext);
                                // applyTheme is called directly on this thread. The progress
                                // dialog is dismissed and the field cleared once it returns, on
                                // both outcomes.
                                boolean bThemeApply = themeOperator
                                        .applyTheme(launcherPkg,
                                                themeInfo.getId(), themeInfo
                                                        .getType(), true);
                                if (!bThemeApply)
                                {
                                    if (mCustomProgressDialog != null)
                                    {
                                        mCustomProgressDialog.dismiss();
                                        mCustomProgressDialog = null;
                                    }
                                    // theme apply failed
                                    showToast(R.string.theme_apply_failed);
                                }
                                else
                                {
                                    mCustomProgressDialog.dismiss();
                                    mCustomProgressDialog = null;
                                    DownloadManager dm = DownloadManager
                                            .getInstance(mContext);
                                    // After a successful apply, every download record for the
                                    // theme's URL is deleted.
                                    List<DownloadManager.Info> infoList = dm
                                            .getInfosByUrl(themeInfo
                                                    .getUrl());
                                    for (DownloadManager.Info info : infoList)
                                    {
                                        dm.delete(info.mId);
                                    } 
                                } 
                            }
                        }
                        else
                        {
                            showToast(R.string.theme_nolauncher);
                        } 
                    }
                    else if (themeInfoResponse.getState().ordinal() == 
                            ThemeInfo.State.APPLIED.ordinal())
                    {
                        // An applied theme opens the detail screen with the same extras as a
                        // thumbnail tap.
                        Intent intent = new Intent(getContext(),
                                ThemeDetailActivity.class);
                        intent.putExtra("themeinfo_key", themeInfo);
                        intent.putExtra("online", true);
                        getContext().startActivity(intent);
                    }

                }
            });

            // FREE and NOTFREE show the button as not finished; DOWNLOADED and APPLIED show it as
            // finished. Any other state leaves the tile as it was.
            switch (themeInfoResponse.getState())
            {
                case FREE:
                case NOTFREE:
                    // 未免费或未购买状态
                    view.setIsDownloadFinish(false);
                    break;
                case DOWNLOADED:
                case APPLIED:
                    // 已经完全下载状态
                    view.setIsDownloadFinish(true);
                    break;
            }
        }
        // Hides tiles from index i through 2. Two entries hide only child 2; an empty list hides
        // all three.
        for (int j = i; j < 3; j++)
        {
            View view = this.getChildAt(j);
            view.setVisibility(View.GONE);
        }
    }


    /**
     * One toast is reused, so quick successive messages replace its text instead of queueing.
     */
    private Toast mToast;
    private Handler mToastHandler = new Handler();
    /**
     * Cancels the shared toast. showToast removes any pending run and reposts this one 2000 ms
     * later, so the toast closes 2 s after the latest message.
     */
    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mToast != null)
            {
                mToast.cancel();
            }
        }
    };

    private void showToast(int stringId)
    {
        mToastHandler.removeCallbacks(mRunnable);
        if (mToast == null)
        {
            mToast = Toast.makeText(mContext,
                    stringId, Toast.LENGTH_SHORT);
            mToast.setDuration(200);
        }
        else
        {
            mToast.setText(stringId);
        }
        mToast.show();
        mToastHandler.postDelayed(mRunnable, 2000);
    }
}
