/*
 * Describes the device, the app and its network for an outgoing packet built on AbsOutPacket. Each
 * field carries a TLVAttribute with a numeric tag and a description, and the tag is what
 * identifies the value in the type-length-value encoding. The getters and setters only read and
 * write the fields. UserDataRequest extends this class and adds event data, so its tags and the
 * ones here share one packet and should not collide. Several tags, such as 10005, 10006, 10012 and
 * 10033, are reused with the same meaning in EventLog, StatsAppLog and EventItem.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.AbsOutPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

public class BaseRequest extends AbsOutPacket {

    /**
     * Primitive int fields such as width and height start at 0 until set, so an unset value looks
     * the same as a reported value of 0.
     */
    @TLVAttribute(tag = 10001, description = "屏幕宽度")
    private int width;

    @TLVAttribute(tag = 10002, description = "屏幕高度")
    private int height;

    @TLVAttribute(tag = 10003, description = "安卓版本号")
    private int androidVer;

    @TLVAttribute(tag = 10004, description = "应用中文名")
    private String appName;

    @TLVAttribute(tag = 10005, description = "应用包名")
    private String appPackage;

    /**
     * appVer is a boxed Long, so unlike the int fields it stays null until setAppVer is called;
     * pluginAppVer behaves the same way.
     */
    @TLVAttribute(tag = 10006, description = "应用版本号")
    private Long appVer;

    @TLVAttribute(tag = 10007, description = "应用渠道号")
    private String channel;

    @TLVAttribute(tag = 10008, description = "手机imei")
    private String imei;

    @TLVAttribute(tag = 10009, description = "手机imsi")
    private String imsi;

    /**
     * Storage and memory sizes here and under tags 10034 to 10038 are ints in megabytes, as their
     * descriptions state, so the largest value an int can hold is 2147483647 MB.
     */
    @TLVAttribute(tag = 10010, description = "rom容量，单位M")
    private int romSize;

    @TLVAttribute(tag = 10011, description = "ram容量，单位M")
    private int ramSize;

    /**
     * The description gives 1 for GPRS and 2 for WIFI; EventItem uses the same tag 10012 and the
     * same codes for each event.
     */
    @TLVAttribute(tag = 10012, description = "客户端网络类型 1: GPRS  2：WIFI")
    private int clientNetType;

    /**
     * Tag 10033 sits out of numeric order between 10012 and 10024; the tag comes from the
     * annotation, not from the field's position in the class.
     */
    @TLVAttribute(tag = 10033, description = "手机网络子类型,int值含义参考交互文档")
    private int clientNetSubType;

    /**
     * supportDyn and fixedDpi are flags where, per their descriptions, 0 means no and 1 means yes.
     */
    @TLVAttribute(tag = 10024, description = "是否支持动态打包 , 0 不支持， 1支持")
    private int supportDyn;

    @TLVAttribute(tag = 10025, description = "是否需要固定分辨率, 0 不需要， 1需要")
    private int fixedDpi;

    @TLVAttribute(tag = 10029, description = "日志属于哪个产品,跟数据表对应")
    private String logBizCode;

    @TLVAttribute(tag = 10030, description = "厂商")
    private String hsman;

    @TLVAttribute(tag = 10031, description = "机型")
    private String hstype;

    /**
     * dpi is a bucket code from 0 to 3 (low, middle, high, pad) as the description lists, not a
     * pixel density.
     */
    @TLVAttribute(tag = 10032, description = "dpi, 0:low 1:middle 2:high 3:x(pad)")
    private int dpi;

    @TLVAttribute(tag = 10034, description = "剩余dataRom容量，单位M")
    private int availRomSize;
    
    @TLVAttribute(tag = 10035, description = "外部Rom容量，单位M")
    private int extRomSize;
    
    @TLVAttribute(tag = 10036, description = "剩余外部Rom容量，单位M")
    private int availExtRomSize;

    @TLVAttribute(tag = 10037, description = "T卡容量，单位M")
    private int tcardSize;

    @TLVAttribute(tag = 10038, description = "剩余T卡容量，单位M")
    private int availTcardSize;

    @TLVAttribute(tag = 10039, description = "当前设定语言")
    private String lang;
    
    /**
     * The description speaks of 1 for yes and 2 for no, but the field is a String, so those codes
     * are set as text such as "1".
     */
    @TLVAttribute(tag = 10040, description = "客户端是否具有静默安装权限：1：是 2：否")
    private String silentInstPermFl;

    @TLVAttribute(tag = 10047, description = "插件版本")
    private Long pluginAppVer;
    
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAndroidVer() {
        return androidVer;
    }

    public void setAndroidVer(int androidVer) {
        this.androidVer = androidVer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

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

    public String getChannel() {
        return channel;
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

    public int getClientNetType() {
        return clientNetType;
    }

    public void setClientNetType(int clientNetType) {
        this.clientNetType = clientNetType;
    }

    public int getSupportDyn() {
        return supportDyn;
    }

    public void setSupportDyn(int supportDyn) {
        this.supportDyn = supportDyn;
    }

    public int getFixedDpi() {
        return fixedDpi;
    }

    public void setFixedDpi(int fixedDpi) {
        this.fixedDpi = fixedDpi;
    }

    public String getLogBizCode() {
        return logBizCode;
    }

    public void setLogBizCode(String logBizCode) {
        this.logBizCode = logBizCode;
    }

    public String getHsman() {
        return hsman;
    }

    public void setHsman(String hsman) {
        this.hsman = hsman;
    }

    public String getHstype() {
        return hstype;
    }

    public void setHstype(String hstype) {
        this.hstype = hstype;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getClientNetSubType() {
        return clientNetSubType;
    }

    public void setClientNetSubType(int clientNetSubType) {
        this.clientNetSubType = clientNetSubType;
    }

    public int getAvailRomSize() {
        return availRomSize;
    }

    public void setAvailRomSize(int availRomSize) {
        this.availRomSize = availRomSize;
    }

    public int getExtRomSize() {
        return extRomSize;
    }

    public void setExtRomSize(int extRomSize) {
        this.extRomSize = extRomSize;
    }

    public int getAvailExtRomSize() {
        return availExtRomSize;
    }

    public void setAvailExtRomSize(int availExtRomSize) {
        this.availExtRomSize = availExtRomSize;
    }

    public int getTcardSize() {
        return tcardSize;
    }

    public void setTcardSize(int tcardSize) {
        this.tcardSize = tcardSize;
    }

    public int getAvailTcardSize() {
        return availTcardSize;
    }

    public void setAvailTcardSize(int availTcardSize) {
        this.availTcardSize = availTcardSize;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSilentInstPermFl() {
        return silentInstPermFl;
    }

    public void setSilentInstPermFl(String silentInstPermFl) {
        this.silentInstPermFl = silentInstPermFl;
    }

    public Long getPluginAppVer() {
        return pluginAppVer;
    }

    public void setPluginAppVer(Long pluginAppVer) {
        this.pluginAppVer = pluginAppVer;
    }
}
