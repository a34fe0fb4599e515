/*
 * Holds the device, client and paging values a client sends when asking for a page of themes, as
 * an outgoing packet whose fields each carry a TLV tag and a short description. Values get in only
 * through the setters and out through the getters or toString. Nothing is checked or derived, so
 * unset numbers stay 0 and unset strings stay null. LogRequest extends it, reusing tags 10016,
 * 10021 and 10022 on its own fields and overriding their accessors.
 */
package com.mellario.theme3d.request;

import com.skymarket.appstore.commons.codec.bean.AbsOutPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

public class ThemeListRequest extends AbsOutPacket {
    @TLVAttribute(description = "屏幕宽度", tag = 10001)
    private int screenWidth;
    @TLVAttribute(description = "屏幕高度", tag = 10002)
    private int screenHeight;
    @TLVAttribute(description = "冒泡主题版本号", tag = 10003)
    private long versionCode;
    @TLVAttribute(description = "android版本号", tag = 10004)
    private int platformVersion;
    /**
     * positionStart and size mark one window of the theme list, as their descriptions say. For
     * instance, positionStart 20 with size 10 names ten entries beginning at position 20. Neither
     * value is range-checked, so negative or zero values go out as given.
     */
    @TLVAttribute(description = "主题列表起始位置", tag = 10005)
    private int positionStart;
    @TLVAttribute(description = "主题获取长度", tag = 10006)
    private int size;
    @TLVAttribute(description = "IMEI号", tag = 10007)
    private String imei;
    @TLVAttribute(description = "IMSI号", tag = 10008)
    private String imsi;
    @TLVAttribute(description = "romSize", tag = 10009)
    private int romSize;
    @TLVAttribute(description = "ramSize", tag = 10010)
    private int ramSize;
    @TLVAttribute(description = "netType", tag = 10011)
    private int netType;
    /**
     * Stored as a string, so its format is whatever the caller sets. ThemeListResponse carries its
     * updateTime under the same tag 10012.
     */
    @TLVAttribute(description = "lastUpdateTime", tag = 10012)
    private String lastUpdateTime;

    @TLVAttribute(description = "渠道号", tag = 10013)
    private String channel;

    /**
     * On a LogRequest, launcherVer, curId and themePkgName below stay at their defaults when set
     * through the subclass's setters, because those overrides write LogRequest's own fields.
     */
    @TLVAttribute(description = "桌面版本号", tag = 10021)
    private long launcherVer;

    @TLVAttribute(description = "当前桌面包名", tag = 10020)
    private String launcher;

    @TLVAttribute(description = "当前主题ID", tag = 10016)
    private String curId;

    @TLVAttribute(description = "主题管理包名", tag = 10022)
    private String themePkgName;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * LogRequest overrides this pair, so on such an object it reads and writes the subclass's
     * curId instead of the field above.
     */
    public String getCurId() {
        return curId;
    }

    public void setCurId(String curId) {
        this.curId = curId;
    }

    public String getLauncher() {
        return launcher;
    }

    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public int getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(int platformVersion) {
        this.platformVersion = platformVersion;
    }

    public int getPositionStart() {
        return positionStart;
    }

    public void setPositionStart(int positionStart) {
        this.positionStart = positionStart;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getChannel() {
        return channel;
    }

    public long getLauncherVer() {
        return launcherVer;
    }

    public void setLauncherVer(long launcherVer) {
        this.launcherVer = launcherVer;
    }

    public String getThemePkgName() {
        return themePkgName;
    }

    public void setThemePkgName(String themePkgName) {
        this.themePkgName = themePkgName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getRomSize() {
        return romSize;
    }

    public void setRomSize(int romSize) {
        this.romSize = romSize;
    }

    public int getRamSize() {
        return ramSize;
    }

    public void setRamSize(int ramSize) {
        this.ramSize = ramSize;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    /**
     * Reads fields directly rather than through getters. On a LogRequest, the printed curId,
     * launcherVer and themePkgName are therefore this class's fields, and none of the subclass's
     * own fields appear. IMEI and IMSI are printed as stored.
     */
    @Override
    public String toString() {
        return "ThemeListRequest [screenWidth=" + screenWidth
                + ", screenHeight=" + screenHeight + ", versionCode="
                + versionCode + ", platformVersion=" + platformVersion
                + ", positionStart=" + positionStart + ", size=" + size
                + ", imei=" + imei + ", imsi=" + imsi + ", romSize=" + romSize
                + ", ramSize=" + ramSize + ", netType=" + netType
                + ", lastUpdateTime=" + lastUpdateTime + ", channel=" + channel
                + ", curId=" + curId + ", launcher=" + launcher
                + ", launcherVer=" + launcherVer + ", themePkgName="
                + themePkgName + "]";
    }

}
