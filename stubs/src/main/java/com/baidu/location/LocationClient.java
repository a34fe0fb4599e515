// Stand-in for the Baidu location SDK's client (served by no registry), on Android's
// LocationManager (network, and GPS when asked) and Geocoder for the city name.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start(), delivers a fix to the listeners every scan span (once if the span is below
 * 1000 ms) and on each requestLocation(), until stop(). Without a position or the location
 * permission the fix carries Double.MIN_VALUE coordinates.
 */
public class LocationClient {
    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile Location mLast;
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        public void onLocationChanged(Location location) {
            mLast = location;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTick = new Runnable() {
        public void run() {
            deliver();
            if (mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (String provider : providers()) {
            try {
                mManager.requestLocationUpdates(provider, Math.max(mOption.mScanSpan, 1000), 0, mUpdates,
                        Looper.getMainLooper());
            } catch (RuntimeException e) { // no permission or no such provider
            }
        }
        mHandler.postDelayed(mTick, Math.max(mOption.mScanSpan, 1000));
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
        mManager.removeUpdates(mUpdates);
    }

    public void requestLocation() {
        if (mStarted) {
            mHandler.post(new Runnable() {
                public void run() {
                    deliver();
                }
            });
        }
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        list.add(LocationManager.NETWORK_PROVIDER);
        if (mOption.mOpenGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        list.add(LocationManager.PASSIVE_PROVIDER);
        return list;
    }

    // the fix and its city are found off the main thread, since the Geocoder may block
    private void deliver() {
        new Thread(new Runnable() {
            public void run() {
                BDLocation fix = locate();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        }).start();
    }

    private BDLocation locate() {
        Location best = mLast;
        for (String provider : providers()) {
            try {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) { // no permission or no such provider
            }
        }
        BDLocation fix = new BDLocation();
        if (best != null) {
            fix.mLatitude = best.getLatitude();
            fix.mLongitude = best.getLongitude();
            if (mOption.mIsNeedAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(mContext).getFromLocation(fix.mLatitude, fix.mLongitude, 1);
                    if (found != null && !found.isEmpty()) {
                        fix.mCity = found.get(0).getLocality();
                    }
                } catch (Exception e) { // no geocoding service reachable: the fix keeps no city
                }
            }
        }
        return fix;
    }
}
