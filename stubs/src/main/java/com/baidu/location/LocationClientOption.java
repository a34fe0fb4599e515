// Stand-in for the Baidu location SDK's options (served by no registry), on Android's LocationManager.
package com.baidu.location;

/**
 * Options read by LocationClient: GPS use, scan span and the address wish. Coordinates come as
 * the platform gives them (WGS84) whatever coordinate type is asked for.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mOpenGps;
    String mCoorType;
    String mAddrType;
    int mScanSpan;
    LocationMode mLocationMode;
    boolean mIsNeedAddress;
    boolean mNeedDeviceDirect;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }
}
