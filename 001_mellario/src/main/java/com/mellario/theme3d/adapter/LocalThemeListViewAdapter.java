/*
 * Shows the locally installed themes as a list whose rows each hold up to three theme cells.
 * setAllLocalThemes supplies the flat list, getCount turns it into a row count, getItem cuts out
 * one row, and getView reuses a LocalMultiLinearLayout per row that initLinearLayout fills with
 * names, apply-button state, thumbnails and click handlers. Apply clicks go through ThemeOperator
 * behind a progress dialog kept in a shared field. Thumbnail results pass through one shared
 * ImageLoadingListener that retries failures and writes downloaded thumbnails to disk, and a
 * single Toast is reused and cancelled by a delayed runnable.
 */
package com.mellario.theme3d.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellario.downloadmanager.DownloadManager;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.Util;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.ThemeDetailActivity;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.Count;
import com.mellario.theme3d.util.CountManager;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.widgets.ApplyButton;
import com.mellario.theme3d.widgets.CustomProgressDialog;
import com.mellario.theme3d.widgets.LocalMultiLinearLayout;
import com.mellario.theme3d.widgets.LocalThemeItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalThemeListViewAdapter extends BaseAdapter {
    private static final String TAG = "Theme-LocalThemeListViewAdapter";
    /**
     * Flat list of themes that rows are cut from; getCount and getItem use it directly, so
     * setAllLocalThemes must run before the list first asks for its count.
     */
    private ArrayList<ThemeInfo> mAllLocalThemes;
    private Context mContext;
    private CountManager mCountManager;
    /**
     * Non-null while an apply is in progress; a click only starts a new apply when this is null,
     * and a failed apply dismisses it and sets it back to null.
     */
    private CustomProgressDialog mCustomProgressDialog;
    private Handler mToastHandler = new Handler();
    private Toast mToast;
    /**
     * Shared by every thumbnail request: the default thumb shows while loading and on failure, and
     * bitmaps use RGB_565 and are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Turns a thumbnail URL into a file name, so ExternalStorageUtil.getThumbPath can find a
     * thumbnail that was saved earlier.
     */
    private FileNameGenerator fileNameGenerator;

    public LocalThemeListViewAdapter(Context context) {
        this.mContext = context;
        options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.default_thumb) //
                .showImageOnFail(R.drawable.default_thumb) //
                .cacheInMemory(true).cacheOnDisc(true) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//
                .build();

        fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
        mCountManager = CountManager.getInstance();
    }

    /**
     * 设置本地列表
     * 
     * @param themes
     */
    public void setAllLocalThemes(ArrayList<ThemeInfo> themes) {
        // Invalidates the current rows before the list is swapped; afterwards each theme gets a
        // new Count in the shared CountManager, replacing any Count it already had.
        notifyDataSetInvalidated();
        mAllLocalThemes = themes;
        for (ThemeInfo theme : mAllLocalThemes) {
            mCountManager.put(theme, new Count());
        }
    }

    @Override
    public int getCount() {
        return getRowNumber();
    }

    public int getRowNumber() {
        int rowNumber = 0;
        // Rounds up to whole rows of three: 7 themes give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, while
        // 6 give exactly 2 and an empty list gives 0.
        if (mAllLocalThemes.size() % 3 == 0) {
            rowNumber = mAllLocalThemes.size() / 3;
        } else {
            rowNumber = mAllLocalThemes.size() / 3 + 1;
        }
        return rowNumber;
    }

    /**
     * True only for the row at index rowCount - 1, the only row that may hold fewer than three
     * themes.
     */
    public boolean isLastRow(int i) {
        boolean isLastRow = false;
        if ((i + 1) == getRowNumber()) {
            isLastRow = true;
        }
        return isLastRow;
    }

    @Override
    public ArrayList<ThemeInfo> getItem(int position) {
        ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
        // Full rows take indices position*3 to position*3+2. The last row stops at the list end:
        // with 7 themes, row 2 takes only index 6.
        if (!isLastRow(position)) {
            for (int i = 0 + position * 3; i < 3 + position * 3; i++) {
                themeInfos.add(mAllLocalThemes.get(i));
            }
        } else {
            for (int i = 0 + position * 3; i < mAllLocalThemes.size(); i++) {
                themeInfos.add(mAllLocalThemes.get(i));
            }
        }
        return themeInfos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LogUtil.log("local theme adapter getview position " + position);
        // A new row layout is built only when the list has no recycled view; a reused row keeps
        // its ViewHolder in the view tag and is refilled below with the themes for this position.
        if (convertView == null) {
            LocalMultiLinearLayout multiLinearLayout = new LocalMultiLinearLayout(mContext, null);
            viewHolder = new ViewHolder();
            viewHolder.viewHodlerLinearLayout = multiLinearLayout;
            convertView = multiLinearLayout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initLinearLayout(viewHolder.viewHodlerLinearLayout, getItem(position));
        return convertView;
    }

    /**
     * Holds the row's layout so a recycled convertView can be refilled without another lookup.
     */
    class ViewHolder {
        LocalMultiLinearLayout viewHodlerLinearLayout;
    }

    public CustomProgressDialog getCustomProgressDialog() {
        return mCustomProgressDialog;
    }

    /**
     * Lets the owner see or replace the dialog that the apply click checks and shows.
     */
    public void setCustomProgressDialog(final CustomProgressDialog dialog) {
        this.mCustomProgressDialog = dialog;
    }

    /**
     * Fills one child cell per theme in the row, in order, and hides the unused cells, so a
     * recycled row that had three themes shows only the ones it now has.
     */
    private void initLinearLayout(LocalMultiLinearLayout linearLayout, ArrayList<ThemeInfo> themes) {
        int currentViewIndex = 0;
        for (ThemeInfo theme : themes) {
            currentViewIndex++;
            // The cell index matches the theme's index within the row; the layout is taken to have
            // at least three children.
            final LocalThemeItemView localThemeItemView = (LocalThemeItemView) linearLayout.getChildAt(currentViewIndex - 1);
            // The image view's tag carries the theme, for the detail-page click and for the
            // loading listener, which reads it back on failure or completion.
            localThemeItemView.getImageView().setTag(theme);
            localThemeItemView.getTextViewName().setText(theme.getName());

            // 设置当前应用的主题
            if (theme.getId().equals(ThemeUtils.getCurrentTheme())) {
                // The APPLIED state set here is what the apply button's click handler checks
                // before showing the "in use" hint.
                theme.setState(ThemeInfo.State.APPLIED);
                localThemeItemView.setIsSelect(true);
                Context context = ThemeApplication.getInstance();
                String textStr = context.getText(R.string.app_mop_using).toString();
                SpannableString spannableString = new SpannableString(textStr);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                localThemeItemView.getApply().setState(ApplyButton.USE);
                localThemeItemView.getApply().setPadding(0, 0, 0, 0);
                localThemeItemView.getApply().setText(spannableString);
                localThemeItemView.getTextViewName().setTextColor(
                        ThemeApplication.getInstance().getResources().getColor(R.color.tab_text_select));
            } else {
                localThemeItemView.setIsSelect(false);
                theme.setState(ThemeInfo.State.DOWNLOADED);
                localThemeItemView.getApply().setState(ApplyButton.APPLY);
                localThemeItemView.getApply().setText(R.string.app_mop_applying);
                localThemeItemView.getApply().setPadding(0, 0, 0, 0);
                localThemeItemView.getTextViewName().setTextColor(
                        ThemeApplication.getInstance().getResources().getColor(R.color.tab_text_unselect));
            }
            // 设置缩略图
            if (theme.getType() == ThemeConstants.THEME_TYPE_DEFAULT) {
                // The thumbnail source depends on the theme type. Default themes use a fixed
                // asset, preset themes use an asset path, and internal themes prefer a local file
                // and otherwise fall back to the thumbpic URI.
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.ASSETS.wrap("default" + File.separator + "thumb"),
                        localThemeItemView.getImageView(), options, imageLoadingListener);
            } else if (theme.getType() == ThemeConstants.THEME_TYPE_PRESET) {
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.ASSETS.wrap(ExternalStorageUtil.getPresetThumbPath(
                                theme.getFileName(), theme.getThumbpic())), localThemeItemView.getImageView(), options);
            } else if (theme.getType() == ThemeConstants.THEME_TYPE_INTERNAL) {
                String filePath = ExternalStorageUtil.getInternalThumbPath(theme.getFileName(), theme.getThumbpic());
                File file = new File(filePath);
                if (file.exists()) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath),
                            localThemeItemView.getImageView(), options);
                } else {
                    ImageLoader.getInstance().displayImage(theme.getThumbpic(), localThemeItemView.getImageView(),
                            options);
                }
            } else {
                // Other types look for a thumbnail saved under the name made by fileNameGenerator;
                // only these and the default theme pass the listener, so only they can be retried
                // or saved.
                String filePath = ExternalStorageUtil.getThumbPath(theme.getFileName(), theme.getThumbpic(),
                        fileNameGenerator);
                File file = new File(filePath);
                LogUtil.d(TAG, "filePath = " + filePath);
                localThemeItemView.getImageView().setTag(theme);
                if (file.exists()) {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(filePath),
                            localThemeItemView.getImageView(), options, imageLoadingListener);
                } else {
                    ImageLoader.getInstance().displayImage(theme.getThumbpic(), localThemeItemView.getImageView(),
                            options, imageLoadingListener);
                }
            }
            // 可能数据与实际存储不一致时，这里进行处理
            if (theme.getState() == ThemeInfo.State.APPLIED && theme.getType() == ThemeConstants.THEME_TYPE_DOWNLOAD) {
                // A download-type theme marked APPLIED whose download is gone goes back to
                // DOWNLOADED, so a click tries to apply it again. The theme id must parse as a
                // long here.
                if (!ExternalStorageUtil.hasDownload(Long.parseLong(theme.getId()))) {
                    theme.setState(ThemeInfo.State.DOWNLOADED);
                }
            }

            localThemeItemView.getApply().setTag(theme);
            // The tag holds the theme for this cell, so a recycled button acts on the theme bound
            // last, not the one it was first created with.
            localThemeItemView.getApply().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeInfo theme = (ThemeInfo) v.getTag();
                    // The event is recorded and saved to shared preferences before any state
                    // check, so every click is logged, even one on the theme already in use.
                    LauncherDataEventTime applyEvent = new LauncherDataEventTime(7, 0, theme.getId(), null, Util.getStringFormatDate());
                    Util.mArrayList.add(applyEvent);
                    Util.SaveArrayListToSharePreference(mContext, Util.mArrayList);
                    if (theme.getState() == ThemeInfo.State.APPLIED) {
                        showToast(R.string.theme_using_hint);
                    } else {
                        String launcher = ThemeUtils.getLauncherPackageName();
                        // No apply is tried when the launcher package name equals this value; the
                        // user only gets a hint.
                        if (launcher.equals("Launcher.Default")) {
                            showToast(R.string.theme_nolauncher);
                        } else {
                            LogUtil.d("Theme-onClick", "mCustomProgressDialog="
                                    + String.valueOf(mCustomProgressDialog));
                            // A click while a dialog is still held does nothing, which stops two
                            // applies from overlapping.
                            if (mCustomProgressDialog == null) {
                                mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
                                mCustomProgressDialog.setText(R.string.now_applying);
                                mCustomProgressDialog.show();

                                ThemeOperator themeOperator = ThemeOperator.getInstance(mContext);
                                boolean success = themeOperator.applyTheme(launcher, theme.getId(), theme.getType(),
                                        true);
                                // On failure the dialog is dismissed and cleared so the next click
                                // can try again. On success the dialog is left showing.
                                if (!success) {
                                    if (mCustomProgressDialog != null) {
                                        mCustomProgressDialog.dismiss();
                                        mCustomProgressDialog = null;
                                    }
                                    showToast(R.string.theme_apply_failed);
                                } else {
                                    // After a successful apply, every DownloadManager record with
                                    // this theme's URL is deleted.
                                    DownloadManager dm = DownloadManager.getInstance(mContext);
                                    List<DownloadManager.Info> infos = dm.getInfosByUrl(theme.getUrl());
                                    for (DownloadManager.Info info : infos) {
                                        dm.delete(info.mId);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            localThemeItemView.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ThemeDetailActivity.class);
                    ThemeInfo themeInfo = (ThemeInfo) v.getTag();
                    // Default themes have no detail page; other types open ThemeDetailActivity
                    // with the theme as the "themeinfo_key" extra.
                    if (themeInfo.getType() != ThemeConstants.THEME_TYPE_DEFAULT) {
                        intent.putExtra("themeinfo_key", themeInfo);
                        mContext.startActivity(intent);
                    }
                }
            });
            localThemeItemView.setVisibility(View.VISIBLE);
        }
        // Hides the cells after the last filled one: a last row with one theme hides children 1
        // and 2.
        for (int i = currentViewIndex; i < 3; i++) {
            linearLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void showToast(int resId) {
        // A pending cancel is removed first so it cannot close the toast about to be shown. The
        // one Toast is reused, so quick repeated clicks change its text instead of stacking.
        mToastHandler.removeCallbacks(mRunnable);
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
            mToast.setDuration(200);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
        // Closes the toast 2 seconds after the latest call.
        mToastHandler.postDelayed(mRunnable, 2000);
    }

    /**
     * Shared by the thumbnail requests that pass it; it finds the theme through the ThemeInfo
     * stored in the image view's tag.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, final View view) {
            LogUtil.d(TAG, "onLoadingStarted imageUri=" + imageUri);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.d(TAG, "onLoadingFailed");
            LogUtil.d(TAG, "onLoadingFailed imageUri=" + imageUri);
            LogUtil.d(TAG, "onLoadingFailed failReason=" + failReason);
            if (view != null) {
                ThemeInfo themeInfo = (ThemeInfo) view.getTag();
                if (themeInfo != null) {
                    LogUtil.d(TAG, "onLoadingFailed thumbUrl=" + themeInfo.getThumbpic());
                    // Retries the failed view with the theme's thumbpic URI and no listener, so a
                    // failed retry does not come back here.
                    ImageLoader.getInstance().displayImage(themeInfo.getThumbpic(), (ImageView) view, options);
                    if (ImageDownloader.Scheme.FILE == ImageDownloader.Scheme.ofUri(imageUri)) {
                        // When the failure came from a local file, that file is deleted so later
                        // binds do not find it again, and the URI is loaded once more with this
                        // listener.
                        String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            ImageLoader.getInstance().loadImage(themeInfo.getThumbpic(), this);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
            LogUtil.d(TAG, "onLoadingComplete imageUri=" + imageUri);
            // Only images that came over HTTP are saved; file and asset loads are already on the
            // device.
            if (ImageDownloader.Scheme.HTTP == ImageDownloader.Scheme.ofUri(imageUri)) {
                if (view != null) {
                    ThemeInfo themeInfo = (ThemeInfo) view.getTag();
                    if (themeInfo != null) {
                        dealLoadingComplete(imageUri, loadedImage, themeInfo);
                    }
                }
            }
        }

        private void dealLoadingComplete(final String imageUri, final Bitmap loadedImage, final ThemeInfo themeInfo) {
            Thread saveThread = new Thread() {
                public void run() {
                    // Saving runs on a new thread so disk work stays off the UI thread. The file
                    // is named by the disk-cache name generator and placed in the theme's download
                    // folder, which getThumbPath checks on a later bind.
                    String saveName = ThemeApplication.getDiscCacheFileNameGenerator().generate(imageUri);
                    File saveFile = new File(ExternalStorageUtil.getDownloadDir(themeInfo.getId()), saveName);
                    // An existing file is kept and not rewritten.
                    if (!saveFile.exists()) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(saveFile);
                            if (fos != null) {
                                if (loadedImage != null) {
                                    // PNG is lossless, so the quality value 0 has no effect.
                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 0, fos);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed even when opening or compressing throws; errors
                            // are only printed.
                            FileUtil.closeQuietly(fos);
                        }
                    }
                };
            };
            saveThread.start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };

    /**
     * Posted by showToast to cancel the shared toast; it does nothing if no toast has been made
     * yet.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        };
    };
}
