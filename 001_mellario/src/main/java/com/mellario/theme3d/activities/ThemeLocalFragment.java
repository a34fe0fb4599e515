/*
 * Lists the themes installed on the device (the launcher default, preset, internal and downloaded
 * ones) and marks which one is applied. onCreate starts a background task that builds a fresh
 * list. onPostExecute then copies it into mAllLocalThemes, the one list every other method edits.
 * The list-change callbacks registered with ThemeApplication add, remove, restate or replace
 * entries in that list, and each then calls notifyDataSetChanged. A broadcast receiver refreshes
 * the list and closes the adapter's progress dialog when an apply finishes. An online update
 * deletes a theme's cached preview files and downloads new ones, each on its own thread.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.theme3d.R;
import com.mellario.theme3d.adapter.LocalThemeListViewAdapter;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.OnListChangedListener;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.Toaster;
import com.mellario.theme3d.widgets.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * @ClassName: ThemeLocalFragment
 * @Description: 该类用于展示本地主题。例如预置主题，内置主题，下载主题。
 */
public class ThemeLocalFragment extends Fragment implements ThemeMgrActivity.ViewPagerVisibilityListener, OnListChangedListener {
    private ListView mLocalThemeListView;
    private LocalThemeListViewAdapter mLocalThemeListViewAdapter;
    private String mCurrentThemeId;
    /**
     * Shared list behind the adapter; it is handed over in onCreate and again after a reload, and
     * every change is followed by notifyDataSetChanged.
     */
    private ArrayList<ThemeInfo> mAllLocalThemes = new ArrayList<ThemeInfo>();
    /**
     * Created once at field initialisation so onDestroy unregisters the same instance onCreate
     * registered; unregistering an instance that was never registered throws
     * IllegalArgumentException.
     */
    private final BroadcastReceiver mThemeChangedReceiver = new ThemeApplyCompleteReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before the task starts, because onPostExecute calls it; until
        // then the list view shows the empty list.
        mLocalThemeListViewAdapter = new LocalThemeListViewAdapter(getActivity());
        mLocalThemeListViewAdapter.setAllLocalThemes(mAllLocalThemes);
        // Results arrive later on the main thread through onPostExecute.
        new LoadLocalThemeTask().execute();
        ThemeApplication.setOnListChangedListener(this);
        // Only broadcasts with exactly this action reach the receiver; it is registered on the
        // host activity and stays active until onDestroy.
        IntentFilter filter = new IntentFilter("com.mellario.theme3d.ChangedSuccess");
        getActivity().registerReceiver(mThemeChangedReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.theme_local, null);
        mLocalThemeListView = (ListView) view.findViewById(R.id.listView1);
        int screenWidth = ThemeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        // 计算间距
        int dividerHeight = (screenWidth / 4) / 3;
        mLocalThemeListView.setDividerHeight(dividerHeight);
        mLocalThemeListView.setAdapter(mLocalThemeListViewAdapter);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, in reverse order.
        ThemeApplication.setOnListChangedListener(null);
        getActivity().unregisterReceiver(mThemeChangedReceiver);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    private static final String TAG = "Theme-ThemeLocalFragment";

    @Override
    public void onAddListener(ThemeInfo themeInfo) {
        Log.d("LocalThemeFragment",  " LocalThemeFragment onAddListener");
        // Entries match by id only, so a theme whose id is already listed is ignored; a new one is
        // appended last and marked DOWNLOADED whatever state it arrived with.
        boolean exist = false;
        for (ThemeInfo li : mAllLocalThemes) {
            if (li.getId().equals(themeInfo.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            themeInfo.setState(ThemeInfo.State.DOWNLOADED);
            mAllLocalThemes.add(themeInfo);
            mLocalThemeListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteListener(ThemeInfo themeInfo, boolean resetDefault) {
        // Only the first entry with the id is removed; the break is required because continuing a
        // for-each loop after remove would throw ConcurrentModificationException.
        for (ThemeInfo li : mAllLocalThemes) {
            if (li.getId().equals(themeInfo.getId())) {
                mAllLocalThemes.remove(li);
                break;
            }
        }
        // When resetDefault is set, the entry with id "default" is marked APPLIED; the states of
        // all other entries are left untouched.
        if (resetDefault) {
            for (ThemeInfo li : mAllLocalThemes) {
                if (li.getId().equals("default")) {
                    li.setState(ThemeInfo.State.APPLIED);
                    break;
                }
            }
        }
        mLocalThemeListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateListener(ThemeInfo themeInfo) {
        // Every entry whose id matches becomes APPLIED and all others become DOWNLOADED; if no id
        // matches, nothing stays applied.
        for (ThemeInfo li : mAllLocalThemes) {
            if (li.getId().equals(themeInfo.getId())) {
                li.setState(ThemeInfo.State.APPLIED);
            } else {
                li.setState(ThemeInfo.State.DOWNLOADED);
            }
        }
        mLocalThemeListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOnlineUpdateListener(ThemeInfo themeInfo) {
        Log.d("Theme-ThemeLocalFragment", "onOnlineUpdateListener themeInfo=" + themeInfo);
        FileNameGenerator mFileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
        // Cached preview files are deleted and new previews are fetched only for the entry whose
        // id matches.
        for (int i = 0; i < mAllLocalThemes.size(); i++) {
            ThemeInfo info = mAllLocalThemes.get(i);
            // 删除图片
            String previews = info.getPreview();
            // Old previews are a semicolon-separated list; each URL is mapped through the
            // disc-cache name generator to a file in the theme's download folder and deleted. For
            // example, "a.png;;b.png" splits into three parts, and the empty middle one is
            // skipped.
            if (previews != null && info.getId().equals(themeInfo.getId())) {
                String previewUrls[] = previews.split(";");
                for (String previewUrl : previewUrls) {
                    if (!previewUrl.trim().equals("")) {
                        String saveName = mFileNameGenerator.generate(previewUrl.trim());
                        File saveFile = new File(ExternalStorageUtil.getDownloadDir(info.getId()), saveName);
                        saveFile.delete();
                    }
                }
            }
            if (info.getId().equals(themeInfo.getId())) {
                // The replacement takes over the old entry's state so its applied or downloaded
                // status survives the update.
                themeInfo.setState(info.getState());
                String newPreviews = themeInfo.getPreview();
                Log.d("Theme-ThemeLocalFragment", "new previews are  " + newPreviews);
                String newPreviewUrls[] = newPreviews.split(";");
                for (String newPreviewUrl : newPreviewUrls) {
                    Log.d("Theme-ThemeLocalFragment", "load image " + newPreviewUrl);
                    if (!newPreviewUrl.trim().equals("")) {
                        // Each load runs asynchronously; the listener carries the theme id so the
                        // finished bitmap is saved into that theme's folder.
                        ImageLoader.getInstance().loadImage(newPreviewUrl.trim(), new MyImageLoadingListener(themeInfo.getId()));
                    }
                }
                // The thumbnail is fetched the same way and stored beside the previews.
                ImageLoader.getInstance().loadImage(themeInfo.getThumbpic(), new MyImageLoadingListener(themeInfo.getId()));
                // set keeps the list size unchanged, so the index loop continues correctly after
                // the replacement.
                mAllLocalThemes.set(i, themeInfo);
            }
        }
        mLocalThemeListViewAdapter.setAllLocalThemes(mAllLocalThemes);
        mLocalThemeListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only on successful completion. It saves the image under the same generated name that
     * onOnlineUpdateListener later computes, so a later update can find and delete it.
     */
    class MyImageLoadingListener implements ImageLoadingListener {
        private String id;

        MyImageLoadingListener(String id) {
            this.id = id;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            Log.d("Theme-ThemeLocalFragment", "onLoadingComplete");
            dealLoadingComplete(imageUri, loadedImage);
        }

        private void dealLoadingComplete(final String imageUri, final Bitmap loadedImage) {
            // PNG encoding and the file write run on a new thread rather than the callback's
            // thread; nothing waits for or reports the result.
            new Thread() {
                public void run() {
                    String saveName = ThemeApplication.getDiscCacheFileNameGenerator().generate(imageUri);
                    File saveFile = new File(ExternalStorageUtil.getDownloadDir(id), saveName);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(saveFile);
                        if (fos != null) {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 0
                            // here.
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 0, fos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not compress throws, so the stream is closed on every
                        // path.
                        FileUtil.closeQuietly(fos);
                    }
                }

            }.start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    private class ThemeApplyCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Theme-ThemeLocalFragment", "ThemeApplyCompleteReceiver:" + intent.getAction());
            // Redraws rows so the states changed by the apply show up.
            mLocalThemeListViewAdapter.notifyDataSetChanged();
            CustomProgressDialog dialog = mLocalThemeListViewAdapter.getCustomProgressDialog();
            Log.d("Theme-ThemeLocalFragment", "ThemeApplyCompleteReceiver: " + "dialog=" + dialog);
            // The dialog is non-null only while the adapter holds one. Clearing it after dismiss
            // means a repeated broadcast neither dismisses nor toasts again. If dismiss throws,
            // the reference is kept, yet the success toast is still shown.
            if (dialog != null) {
                try {
                    dialog.dismiss();
                    mLocalThemeListViewAdapter.setCustomProgressDialog(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toaster.getInstance(context).showToast(R.string.theme_apply_success);
            }
        }


    }

    /**
     * @ClassName: LoadLocalThemeTask
     * @Description: 异步加载本地主题。
     */
    class LoadLocalThemeTask extends AsyncTask<Void, Void, ArrayList<ThemeInfo>> {
        /**
         * Wall-clock bounds of the load; their difference is logged in onPostExecute.
         */
        long start, end;

        @Override
        protected void onPreExecute() {
            start = System.currentTimeMillis();
            LogUtil.d(TAG, "onPreExecute" + " --" + System.currentTimeMillis() + "--");
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ThemeInfo> doInBackground(Void... params) {
            LogUtil.d(TAG, "doInBackground" + " --" + System.currentTimeMillis() + "--");
            ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
            // Read once on the background thread; every source below compares its ids against it
            // to decide which entry is APPLIED.
            mCurrentThemeId = ThemeUtils.getCurrentTheme();
            LogUtil.d(TAG, "start load local themes" + " --" + System.currentTimeMillis() + "--");
            // Sources are read in a fixed order (default, preset, internal, then downloaded), and
            // the list keeps that order.
            ThemeInfo defaultInfo = ExternalStorageUtil.loadDefaultThemeInfo(ThemeUtils.getLauncherPackageName());
            if (defaultInfo != null) {
                if (mCurrentThemeId.equals(defaultInfo.getId())) {
                    defaultInfo.setState(ThemeInfo.State.APPLIED);
                }
                themeInfos.add(defaultInfo);
            }
            LogUtil.d(TAG, "load default theme finish" + " --" + System.currentTimeMillis() + "--");

            String[] presetThemes = ThemeUtils.getPresetThemes();
            if (presetThemes != null && presetThemes.length > 0) {
                Log.d(TAG, "preset theme count:" + presetThemes.length);
                for (String preset : presetThemes) {
                    ThemeInfo readPresetThemeInfo = ExternalStorageUtil.loadPresetThemeInfo(preset);
                    // Presets equal to an entry already listed, as ThemeInfo.equals decides, are
                    // skipped; downloaded themes later get no such check.
                    if (readPresetThemeInfo != null && !themeInfos.contains(readPresetThemeInfo)) {
                        if(mCurrentThemeId.equals(readPresetThemeInfo.getId())) {
                            readPresetThemeInfo.setState(ThemeInfo.State.APPLIED);
                        } 
                        themeInfos.add(readPresetThemeInfo);
                    }
                }
            }
            LogUtil.d(TAG, "load preset theme finish" + " --" + System.currentTimeMillis() + "--");
            String[] internalThemes = ThemeUtils.getInternalThemes();
            if (null != internalThemes && internalThemes.length > 0) {
                Log.d(TAG, "internal theme count:" + internalThemes.length);
                for (String internal : internalThemes) {
                    ThemeInfo readInternalThemeInfo = ExternalStorageUtil.loadInternalThemeInfo(internal);
                    if (null != readInternalThemeInfo && !themeInfos.contains(readInternalThemeInfo)) {
                        if(mCurrentThemeId.equals(readInternalThemeInfo.getId())) {
                            readInternalThemeInfo.setState(ThemeInfo.State.APPLIED);
                        } 
                        themeInfos.add(readInternalThemeInfo);
                    }
                }
            }
            LogUtil.d(TAG, "load internal theme finish" + " --" + System.currentTimeMillis() + "--");

            if (ExternalStorageUtil.isExternalStorageAvaliable()) {
                File localthemedir;
                if ((localthemedir = ExternalStorageUtil.getThemeDirectory()) != null) {
                    String filenames[] = localthemedir.list();
                    // File.list returns null when the directory cannot be read, which is treated
                    // here as an empty folder.
                    if (filenames == null) {
                        filenames = new String[0];
                    }
                    // find download theme
                    for (String filename : filenames) {
                        // The folder state picks the action: 1 loads and lists the theme, 0 hides
                        // it, 2 deletes the folder; any other value is passed over silently.
                        int valid = ExternalStorageUtil.themeFolderState(filename);
                        if (valid == 1) {
                            ThemeInfo themeInfo = ExternalStorageUtil.loadThemeInfo(filename);
                            if (themeInfo != null) {
                                themeInfo.setFileName(filename);
                                // Set to DOWNLOADED first so that APPLIED overrides it only for
                                // the current theme.
                                themeInfo.setState(ThemeInfo.State.DOWNLOADED);
                                if (mCurrentThemeId.equals(themeInfo.getId())) {
                                    themeInfo.setState(ThemeInfo.State.APPLIED);
                                }
                                themeInfos.add(themeInfo);
                            }
                        } else if (valid == 0) {
                            LogUtil.log("do not show");
                        } else if (valid == 2) {
                            LogUtil.log("do delete");
                            ExternalStorageUtil.deleteTheme(filename);
                        }
                    }
                }
            }
            LogUtil.d(TAG, "load download theme finish" + " --" + System.currentTimeMillis() + "--");
            return themeInfos;

        }

        @Override
        protected void onPostExecute(ArrayList<ThemeInfo> result) {
            super.onPostExecute(result);
            LogUtil.d(TAG, "onPostExecute" + " --" + System.currentTimeMillis() + "--");
            end = System.currentTimeMillis();
            LogUtil.d(TAG, "loading all local themes spend " + (end - start));

            // Contents are replaced in place, so the field keeps the same list object; any theme
            // added through onAddListener before the task finished is dropped here unless the scan
            // found it too.
            mAllLocalThemes.clear();
            mAllLocalThemes.addAll(result);
            mLocalThemeListViewAdapter.setAllLocalThemes(mAllLocalThemes);
            mLocalThemeListViewAdapter.notifyDataSetChanged();
        }
    }

}
