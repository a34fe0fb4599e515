// Stand-in for the Baidu location SDK's fix (served by no registry), on Android's LocationManager.
package com.baidu.location;

/** One fix; Double.MIN_VALUE coordinates and a null city mean no position was found. */
public class BDLocation {
    double mLatitude = Double.MIN_VALUE;
    double mLongitude = Double.MIN_VALUE;
    String mCity;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }
}
