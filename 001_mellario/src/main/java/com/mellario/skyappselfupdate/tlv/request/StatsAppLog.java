/*
 * Carries one app's package, version and status text under tag 20004, the element type of the list
 * that UserDataRequest holds under the same tag.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

@TLVAttribute(tag = 20004, description = "桌面事件")
public class StatsAppLog {

    @TLVAttribute(tag = 10005, description = "应用包名")
    private String appPackage;

    @TLVAttribute(tag = 10006, description = "应用版本号")
    private Long appVer;

    /**
     * The status is free-form text; the field is named mAppStatus but is reached through
     * getAppStatus and setAppStatus.
     */
    @TLVAttribute(tag = 10041, description = "桌面应用信息")
    private String mAppStatus;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public Long getAppVer() {
        return appVer;
    }

    public void setAppVer(Long appVer) {
        this.appVer = appVer;
    }

    public String getAppStatus() {
        return mAppStatus;
    }

    public void setAppStatus(String appStatus) {
        this.mAppStatus = appStatus;
    }
    
}
