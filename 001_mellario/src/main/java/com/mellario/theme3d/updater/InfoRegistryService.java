/*
 * A started service that, once at least 24 hours have passed since the last saved update time,
 * builds a basic InfoRegistry and registers it for connectivity-change broadcasts. A per-minute
 * time-tick receiver, registered in onCreate, drives the check. The receiver is built from
 * InfoResolver's request and is registered through registerInfoRegistry. mBasicReceiverRegistered
 * keeps registration and unregistration paired. unregisterInfoRegistry saves a new update time,
 * and it discards the registry when either its mIsInfoRegistered or mIsFailedThisTime flag is set.
 * onDestroy removes both receivers.
 */
package com.mellario.theme3d.updater;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.mellario.publicweather.WeatherService;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.request.LogRequest;
import com.mellario.theme3d.util.SharedPreferencesUtil;

public class InfoRegistryService extends Service {

    private static final String TAG = "InfoRegistryService";
    private static final boolean DBG = true;


    protected InfoRegistry mUserDataRegistry;
    /**
     * True only while mUserDataRegistry is registered with the system. It keeps registerReceiver
     * from running twice and keeps unregisterReceiver from running on a receiver that isn't
     * registered, which Android rejects with IllegalArgumentException.
     */
    protected boolean mBasicReceiverRegistered;

    /**
     * ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in code, as
     * this one is in onCreate.
     */
    private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mTimeTickReceiver-->" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Log.d(TAG, "Time tick");

                Long time = ThemeUtils.getNowDateHour();
                Long lastUpdateTime = SharedPreferencesUtil
                        .getUpdateUserDataTime(context);
                Log.d(TAG, "Time tick time=" + time + "   lastUpdateTime=" + lastUpdateTime);
                // Ticks do nothing until at least 24 hours have passed since the yyyyMMddHH time
                // saved in unregisterInfoRegistry.
                if (WeatherService.toHours(time) - WeatherService.toHours(lastUpdateTime) >= 24L) {
                    // Runs on every tick for as long as the gap stays at 24 or more, so once a
                    // minute until unregisterInfoRegistry saves a new time. Repeated calls do no
                    // harm, because the registry is built only when null and registered only when
                    // not already registered.
                    prepareRegistries();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (DBG) Log.d(TAG, "-->onCreate()");

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_TICK);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mTimeTickReceiver, iFilter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (DBG)
            Log.d(TAG, "-->onStart()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DBG) Log.d(TAG, "-->onDestroy()");
        unregisterReceiver(mTimeTickReceiver);
        // Without the flag check, destroying the service while the registry is built but not
        // registered would throw.
        if ((mUserDataRegistry != null) && (mBasicReceiverRegistered)) {
            unregisterReceiver(mUserDataRegistry);
            mBasicReceiverRegistered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DBG)
            Log.d(TAG, "-->onBind()");

        // Binding is not supported, so the service runs only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DBG)
            Log.d(TAG, "-->onStartCommand()");

        // Asks the system to recreate the service after it is killed, which restores the time-tick
        // receiver through onCreate.
        return START_STICKY;
    }

    public void prepareRegistries() {
        // (1)用户数据
        if (DBG)
            Log.d(TAG, "mUserDataRegistry=" + mUserDataRegistry);

        // A registry that is kept after unregisterInfoRegistry is reused here rather than rebuilt.
        if (mUserDataRegistry == null) {
            LogRequest request = InfoResolver.initUserDataInfo(this);
            mUserDataRegistry = new InfoRegistry(this, InfoRegistry.TYPE_BASIC, request);
        }
        registerInfoRegistry(InfoRegistry.TYPE_BASIC);
    }

    protected void registerInfoRegistry(int type) {
        switch (type) {
        case InfoRegistry.TYPE_BASIC:
            if (DBG)
                Log.d(TAG, "mUserDataRegistry=" + mUserDataRegistry + "mBasicReceiverRegistered="
                        + mBasicReceiverRegistered);
            if ((mUserDataRegistry != null) && (!mBasicReceiverRegistered)) {
                registerReceiver(
                        mUserDataRegistry,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mBasicReceiverRegistered = true;
            }
            break;
        default:
            break;
        }
    }

    public void unregisterInfoRegistry(int type) {
        switch (type) {
        case InfoRegistry.TYPE_BASIC:
            // Saved even when nothing is registered, so every call restarts the 24-hour wait.
            SharedPreferencesUtil.saveUpdateUserDataTime(this);
            if ((mUserDataRegistry != null) && (mBasicReceiverRegistered)) {
                unregisterReceiver(mUserDataRegistry);
                // Without either flag, the same registry object stays and is registered again on
                // the next prepareRegistries.
                if (mUserDataRegistry.mIsInfoRegistered || mUserDataRegistry.mIsFailedThisTime)
                    mUserDataRegistry = null;
                mBasicReceiverRegistered = false;
            }
            break;
        default:
            break;
        }
    }
}
