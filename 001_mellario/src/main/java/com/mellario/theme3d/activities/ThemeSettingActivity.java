/*
 * Shows the settings screen with the installed version name and an update badge, and routes taps
 * to back, about, feedback or an update check. The badge shows when the stored update version code
 * is higher than the running one, unless the update mode is silent. An update check needs a
 * network; it builds an AppUpdater from InfoResolver data and registers it as a connectivity
 * receiver. onAppUpdaterEnd is the completion hook: it unregisters the checker and then shows a
 * normal or forced update dialog or queues a hidden background download. Dialog buttons record the
 * user's choice in SharedPreferencesUtil and either start a visible download through
 * manuallyAppUpdate or ignore that remote version.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.theme3d.R;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.updater.AppUpdater;
import com.mellario.theme3d.updater.InfoBuffer;
import com.mellario.theme3d.updater.InfoResolver;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.util.Toaster;

public class ThemeSettingActivity extends Activity implements View.OnClickListener{

    private ImageView mSettingBack;
    private LinearLayout mSettingAbout;
    private LinearLayout mSettingUpate;
    private ImageView mSettingUpdateImg;
    private LinearLayout mSettingFeedback;
    private TextView mSettingVersion;
    /**
     * Set once in initViews and only drives the badge's visibility; onAppUpdaterEnd can later show
     * the badge without updating this flag.
     */
    private boolean mThemeUpdate;
    private static final String TAG = "ThemeSettingActivity";
    protected DownloadManager mDownloadManager;
    
    /**
     * Receiver for CONNECTIVITY_ACTION; it is kept across taps until it reports mHasAppChecked, so
     * a check that has not finished is reused rather than rebuilt.
     */
    protected AppUpdater mUpdateChecker;
    protected AppUpdater mUpdateDownloader;
    /**
     * Guards register and unregister so each happens once; unregisterReceiver on a receiver that
     * was never registered throws IllegalArgumentException.
     */
    protected boolean mUpdateCheckerRegistered = false;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog; only DIALOG_UPDATE_FORCE and
     * DIALOG_UPDATE lead to a visible alert.
     */
    final static int DIALOG_UPDATE_FORCE            = 4;
    final static int DIALOG_UPDATE                  = 8;
    final static int DIALOG_UPDATE_ERROR            = 16;
    final static int DIALOG_DOWNLOADED              = 18; 
    /**
     * Held so the button listeners can dismiss the open alert and clear the reference.
     */
    private AlertDialog mUpdateAlertDialog;
    private AlertDialog mForceUpdateAlertDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_settings);
        
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs before super so a checker that is still registered is not leaked; the flag check
        // inside makes this do nothing when no check was started.
        unregisterAppUpdater(AppUpdater.TYPE_AUTO_CHECK);
        super.onDestroy();
    }

    private void initViews() {
        mSettingBack = (ImageView) findViewById(R.id.btn_back);
        mSettingAbout = (LinearLayout) findViewById(R.id.setting_about);
        mSettingUpate = (LinearLayout) findViewById(R.id.setting_update);
        mSettingUpdateImg = (ImageView) findViewById(R.id.setting_update_img);
        mSettingFeedback = (LinearLayout) findViewById(R.id.setting_feedback);
        mSettingVersion = (TextView) findViewById(R.id.setting_version);
        
        mSettingBack.setOnClickListener(this);
        mSettingAbout.setOnClickListener(this);
        mSettingUpate.setOnClickListener(this);
        mSettingFeedback.setOnClickListener(this);
        
        final String version = getPackageVersion();
        Log.d(TAG, "initViews version=" + version);
        mSettingVersion.setText(version);
        // Example: stored 12, installed 10, mode normal gives a visible badge; stored 10 or 9
        // hides it. Silent mode always hides it.
        if (SharedPreferencesUtil.getUpdateAppVer(this) 
                > ThemeUtils.getVersionCode(this) && 
                AppUpdater.getUpdateMode() != AppUpdater.UPDATE_MODE_SILENT) {
            mThemeUpdate = true;
        } else {
            mThemeUpdate = false;
        }
        Log.d(TAG, "initViews mLockerUpdate=" + mThemeUpdate);
        if (mThemeUpdate) {
            mSettingUpdateImg.setVisibility(View.VISIBLE);
        } else {
            mSettingUpdateImg.setVisibility(View.GONE);
        }
        
        // Shared singleton used by both download paths, the hidden one in onAppUpdaterEnd and the
        // visible one in manuallyAppUpdate.
        mDownloadManager = DownloadManager.getInstance(this);
    }
    
    /**
     * Returns the manifest versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    private String getPackageVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = "";
        if (null != packageInfo) {
            Log.d(TAG, "getPackageVersion version name=" + packageInfo.versionName + "  code=" + packageInfo.versionCode);
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick id=" + v.getId());
        if(v.getId() == R.id.btn_back) {
            finish();
        } else if(v.getId() == R.id.setting_about) {
            Intent aboutIntent = new Intent(this, ThemeAboutActivity.class);
            this.startActivity(aboutIntent);
        } else if(v.getId() == R.id.setting_update) {
            // Passing true always takes the checker path, so this tap never goes straight to a
            // download.
            prepareRegistries(true);
        } else if(v.getId() == R.id.setting_feedback) {
            Intent feedbackIntent = new Intent(this, ThemeFeedbackActivity.class);
            this.startActivity(feedbackIntent);
        }
    }    
    /**
     * Without a connected mobile or Wi-Fi network it shows a toast and returns before any updater
     * exists. With false it skips checking and downloads from the stored URL. That call cannot
     * loop: an empty URL comes back here with true, and that branch never calls manuallyAppUpdate.
     */
    private void prepareRegistries(boolean checkVersion) {
        if (!getNetWorkInfo()) {
            Toaster.getInstance(getBaseContext()).showToast(R.string.app_mop_networkunavailable);
            return;
        }
        if (checkVersion) {
            if(mUpdateChecker == null){
                InfoBuffer ib;
                ib = InfoResolver.initAppUpdateInfo(this);
                // Inside this branch checkVersion is true, so the type is always TYPE_AUTO_CHECK,
                // which matches the registration below.
                mUpdateChecker = new AppUpdater(this, checkVersion ? AppUpdater.TYPE_AUTO_CHECK : AppUpdater.TYPE_MANUAL_CHECK, ib);
            }
            registerAppUpdater(AppUpdater.TYPE_AUTO_CHECK);
        } else {
            manuallyAppUpdate();
        }
    }
    
    //是否启动网络 (if wifi on or 3g or 2g on )
    private boolean getNetWorkInfo(){
        // A null NetworkInfo, as on a device with no mobile radio, counts as not connected. Either
        // network being connected is enough.
        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        final NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final boolean isGprsActivated = gprs!= null&&gprs.isConnected();
        final boolean isWifiActivated = wifi!= null&&wifi.isConnected();
        return isGprsActivated||isWifiActivated;
    }
    
    /**
     * Only TYPE_AUTO_CHECK is acted on; other types do nothing. CONNECTIVITY_ACTION is a sticky
     * broadcast, so registering delivers the current network state to the receiver at once.
     */
    public void registerAppUpdater(int type){
        switch(type){
        case AppUpdater.TYPE_AUTO_CHECK:
            if(mUpdateChecker != null && !mUpdateCheckerRegistered){
                Log.d("1234", "registerAppUpdater");
                registerReceiver(mUpdateChecker, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mUpdateCheckerRegistered = true;
            }
            break;
        }
    }
    
    /**
     * After unregistering, the checker reference is dropped only once it reports mHasAppChecked;
     * otherwise prepareRegistries reuses it on the next tap. The manual and download types involve
     * no receiver and only drop their references.
     */
    public void unregisterAppUpdater(int type){
        switch(type){
        case AppUpdater.TYPE_AUTO_CHECK:
            if(mUpdateChecker != null && mUpdateCheckerRegistered){
                unregisterReceiver(mUpdateChecker);
                if(mUpdateChecker.mHasAppChecked)
                    mUpdateChecker = null;
                mUpdateCheckerRegistered = false;
            }
            break;
        case AppUpdater.TYPE_MANUAL_CHECK:
            if(mUpdateChecker != null && mUpdateChecker.mHasAppChecked)
                mUpdateChecker = null;
            break;
        case AppUpdater.TYPE_DOWNLOAD:
            if(mUpdateDownloader != null && mUpdateDownloader.mHasAppChecked)
                mUpdateDownloader = null;
            break;
        }
    }
    /**
     * Unregisters first so the receiver stops before any dialog or download starts. Nothing
     * follows a failed check or a download type. After a successful check that calls for an
     * update, the badge is shown and the action is chosen in this order: force mode shows the
     * forced dialog, normal mode the normal dialog, a GPRS network the normal dialog, and anything
     * else, such as Wi-Fi in another mode, queues a hidden download.
     */
    public void onAppUpdaterEnd(int type,boolean bsuccess) {
        unregisterAppUpdater(type);
        Log.d("1234", "onAppUpdaterEnd");
        if((type == AppUpdater.TYPE_AUTO_CHECK ||
                type == AppUpdater.TYPE_MANUAL_CHECK) && bsuccess){
            Log.d("1234", "onAppUpdaterEnd checkShouldUpdateApp");
            if(AppUpdater.checkShouldUpdateApp(this,type)){
                mSettingUpdateImg.setVisibility(View.VISIBLE);
                Log.d("1234", "onAppUpdaterEnd checkShouldShowUpdateAppDialog="+InfoResolver.update_mode);
                
                int mode = AppUpdater.getUpdateMode();
                if(mode == AppUpdater.UPDATE_MODE_FORCE)
                    showDialog(DIALOG_UPDATE_FORCE);
                else if(mode == AppUpdater.UPDATE_MODE_NORMAL)
                    showDialog(DIALOG_UPDATE);
                else if(AppUpdater.getNetworkType()==AppUpdater.NET_TYPE_GPRS)
                    showDialog(DIALOG_UPDATE);
                else {
                    String fullPath = ThemeUtils.getUpdateTempFilePath();
                    // The URL comes from AppUpdater, not from SharedPreferencesUtil as in
                    // manuallyAppUpdate. It is saved to the same temp path.
                    DownloadManager.Request request = new DownloadManager.Request(AppUpdater.getUpdateAppUrl(), fullPath);
                    request.setLogo(R.drawable.ic_launcher);
                    request.setSmallLogo(R.drawable.theme_notification);
                    request.setTitle(getText(R.string.theme_manager));
                    // Borrows the platform DownloadManager constant for this library's request, so
                    // no notification is shown for this background download.
                    request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
                    mDownloadManager.enqueue(request);
                }
            }
        }
    }
    /**
     * Positive button for both dialogs: records a confirmation, starts the visible download, then
     * dismisses whichever alert is open.
     */
    public class UpdateDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferencesUtil.saveUserUpdateConfirmCount(ThemeSettingActivity.this);
            manuallyAppUpdate(); 
            if (mUpdateAlertDialog != null) {
                mUpdateAlertDialog.dismiss();
                mUpdateAlertDialog = null;
            }
            if (mForceUpdateAlertDialog != null) {
                mForceUpdateAlertDialog.dismiss();
                mForceUpdateAlertDialog = null;
            }
        }
        
    }
    /**
     * Decline for the normal dialog only. It saves the cancel time and count and marks the latest
     * remote version code as ignored through AppUpdater.
     */
    private class UpdateDialogNegListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SharedPreferencesUtil.saveUserCancelUpdateTime(ThemeSettingActivity.this);    
            SharedPreferencesUtil.saveUserUpdateCancelCount(ThemeSettingActivity.this) ;   
            AppUpdater.setIgnoredAppVersionCode(ThemeSettingActivity.this,InfoResolver.latest_remote_version_code);
            if (mUpdateAlertDialog != null) {
                mUpdateAlertDialog.dismiss();
                mUpdateAlertDialog = null;
            }
        }
    }
    private class UpdateDialogForceNegListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A forced update cannot be declined, so this does nothing.
        }
    }
    
    /**
     * show() comes before setContentView because AlertDialog installs its own layout when first
     * shown, which would replace content set earlier.
     */
    private void showUpdateAlert() {
        mUpdateAlertDialog = new AlertDialog.Builder(this).create();
        mUpdateAlertDialog.show();
        final Window window = mUpdateAlertDialog.getWindow();
        window.setContentView(R.layout.update_dialog);
        final Button positiveButton = (Button) window.findViewById(R.id.positive_button);
        final Button negativeButton = (Button) window.findViewById(R.id.negative_button);
        final TextView titleView = (TextView) window.findViewById(R.id.update_title_id);
        final TextView contentView = (TextView) window.findViewById(R.id.updateDialogText);
        contentView.setText(AppUpdater.getUpdateAppDialogContent());
        positiveButton.setOnClickListener(new UpdateDialogListener());
        negativeButton.setOnClickListener(new UpdateDialogNegListener());
        titleView.setText(AppUpdater.getUpdateAppDialogTitle());
    }
    
    private void showForceUpdateAlert() {
        mForceUpdateAlertDialog = new AlertDialog.Builder(this).create();
        // Together with the no-op negative listener, this leaves the positive button as the only
        // way out of the forced dialog.
        mForceUpdateAlertDialog.setCancelable(false);
        mForceUpdateAlertDialog.setCanceledOnTouchOutside(false);
        mForceUpdateAlertDialog.show();
        final Window window = mForceUpdateAlertDialog.getWindow();
        window.setContentView(R.layout.update_dialog);
        final Button positiveButton = (Button) window.findViewById(R.id.positive_button);
        final Button negativeButton = (Button) window.findViewById(R.id.negative_button);
        final TextView titleView = (TextView) window.findViewById(R.id.update_title_id);
        final TextView contentView = (TextView) window.findViewById(R.id.updateDialogText);
        contentView.setText(AppUpdater.getUpdateAppDialogContent());
        positiveButton.setOnClickListener(new UpdateDialogListener());
        negativeButton.setOnClickListener(new UpdateDialogForceNegListener());
        titleView.setText(AppUpdater.getUpdateAppDialogTitle());
    }
    
    /**
     * The alert is built and shown as a side effect. Returning super's result, which is null in
     * Activity, leaves the framework nothing to cache, so each showDialog call builds a new alert.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_UPDATE_FORCE:
                showForceUpdateAlert();
                break;
            case DIALOG_UPDATE:
                showUpdateAlert();
                break;
            case DIALOG_UPDATE_ERROR:
                break;
                
            case DIALOG_DOWNLOADED:
                break;
        }
        return super.onCreateDialog(id);
    }
    /**
     * An empty stored URL falls back to a fresh check. Otherwise the download is queued with a
     * notification that stays after it completes.
     */
    public void manuallyAppUpdate(){
        String url = SharedPreferencesUtil.getUpdateAppUrl(this);
        Log.d(TAG, "manuallyAppUpdate url="+url);
        if(url.equals("")){
            prepareRegistries(true);
        }else {
            final String fullPath = ThemeUtils.getUpdateTempFilePath();
            final DownloadManager.Request request = new DownloadManager.Request(url, fullPath);       
            request.setLogo(R.drawable.ic_launcher);  
            request.setSmallLogo(R.drawable.theme_notification); 
            request.setTitle(getText(R.string.theme_manager));
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            mDownloadManager.enqueue(request);
        }
    }
}
