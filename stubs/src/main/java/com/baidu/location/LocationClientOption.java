// Stand-in for the Baidu location SDK's options (served by no registry), on Android's LocationManager.
package com.baidu.location;

/**
 * Options read by LocationClient: GPS use, scan span and the address wish. Coordinates come as
 * the platform gives them (WGS84) whatever coordinate type is asked for; the address type, mode
 * and direction options change nothing here.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mOpenGps;
    int mScanSpan;
    boolean mIsNeedAddress;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setAddrType(String addrType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
