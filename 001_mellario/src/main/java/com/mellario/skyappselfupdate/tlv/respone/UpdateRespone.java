/*
 * Holds a decoded self-update reply, with each field tagged by a TLVAttribute that pairs it with
 * one value of the TLV message, and with getters and setters exposing those values. A reply
 * describes the update mode, download URL and size, display title and text, target package name,
 * version code and shown version, and an error result. When the package source marks a dynamically
 * packed APK, further fields describe the fixed part of that package: the loc and cen byte blocks,
 * their fixed lengths, an MD5 and a file id.
 */
package com.mellario.skyappselfupdate.tlv.respone;

import com.skymarket.appstore.commons.codec.bean.AbsInPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

public class UpdateRespone extends AbsInPacket {

    /**
      * 更新方式：0：推荐下载；1：强制下载；2：静默更新
      */
    @TLVAttribute(tag = 10013, description = "Int\t更新方式：0：推荐下载；1：强制下载；2：静默更新")
    private int updateMode;
    
    /**
      * Apk大小，单位：Byte
      */
    @TLVAttribute(tag = 10026, description = "Apk大小，单位：byte")
    private Long apkSize;

    /**
      * 普通自更新url下载地址
      */
    @TLVAttribute(tag = 10014, description = "普通自更新url下载地址")
    private String apkUrl;
    
    /**
      * 自更新标题
      */
    @TLVAttribute(tag = 10015, description = "自更新标题")
    private String title;
    
    /**
      * 自更新内容
      */
    @TLVAttribute(tag = 10016, description = "自更新内容")
    private String description;
    
    /**
     * 自更新包来源：0，普通apk；1动态打包apk
     */
    @TLVAttribute(tag = 10017, description = "自更新包来源：0，普通apk；1动态打包apk")
    private int packageSource;
    
    /**
     * 动态打包参数
     */
    @TLVAttribute(tag = 10018, description = "动态loc字节")
    private byte[] dynLoc;
    
    /**
     * 动态打包参数
     */
    @TLVAttribute(tag = 10019, description = "动态cen字节")
    private byte[] dynCen;
    
    /**
     * 动态打包apk固定cen长度
     */
    @TLVAttribute(tag = 10021, description = "固定cen长度")
    private int cenLen;
    
    /**
     * 动态打包apk固定loc长度
     */
    @TLVAttribute(tag = 10020, description = "固定loc长度")
    private int locLen;
    
    /**
     * 动态打包应用中固定部分数据组合(loc+cen)的md5
     */
    @TLVAttribute(tag = 10022, description = "动态打包应用中固定部分数据组合(loc+cen)的md5")
    private String md5;
    
    /**
     * 动态打包应用中固定部分数据组合(loc+cen)的fileid 供终端后续下载
     */
    @TLVAttribute(tag = 10023, description = "动态打包应用中固定部分数据组合(loc+cen)的fileid 供终端后续下载")
    private String dynUrl;
    
    /**
     * 包名 
     */
    @TLVAttribute(tag = 10005, description = "应用包名")
    private String appPackage;
    
    /**
     * 应用名字 
     */
    @TLVAttribute(tag = 10004, description = "app应用名字")
    private String appName;
    
    /**
     * 包版本号 
     */
    @TLVAttribute(tag = 10027, description = "升级版本号")
    private Long dstAppVer;
    
    /**
     * 包版本名 显示 
     */
    @TLVAttribute(tag = 10028, description = "apk显示版本号")
    private String appShowVer;
    
    /**
      * 错误集合
      */
    @TLVAttribute(tag = 20001, description = "错误集合")
    private Result result;



    /**
     * The int field starts at 0 in Java, so if nothing assigns it this reports 0, which the mode
     * table reads as recommended download.
     */
    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Like the update mode, this is a primitive that defaults to 0, the plain-APK value, when
     * nothing sets it.
     */
    public int getPackageSource() {
        return packageSource;
    }

    public void setPackageSource(int packageSource) {
        this.packageSource = packageSource;
    }

    public byte[] getDynLoc() {
        return dynLoc;
    }

    /**
     * Stores the caller's array reference itself, so later writes into that array show through
     * getDynLoc; setDynCen behaves the same way.
     */
    public void setDynLoc(byte[] dynLoc) {
        this.dynLoc = dynLoc;
    }

    public byte[] getDynCen() {
        return dynCen;
    }

    public void setDynCen(byte[] dynCen) {
        this.dynCen = dynCen;
    }

    public int getLocLen() {
        return locLen;
    }

    public void setLocLen(int locLen) {
        this.locLen = locLen;
    }

    /**
     * Reads 0 when unset, as does locLen, since both are primitive ints.
     */
    public int getCenLen() {
        return cenLen;
    }

    public void setCenLen(int cenLen) {
        this.cenLen = cenLen;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDynUrl() {
        return dynUrl;
    }

    public void setDynUrl(String dynUrl) {
        this.dynUrl = dynUrl;
    }

    /**
     * apkSize is a boxed Long, so it is null rather than 0 when no value was set, and unboxing it
     * into a long at that point throws NullPointerException.
     */
    public Long getApkSize() {
        return apkSize;
    }

    public void setApkSize(Long apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * Also a boxed Long that stays null when unset, so check for null before unboxing.
     */
    public Long getDstAppVer() {
        return dstAppVer;
    }

    /**
     * Returns the error collection decoded from tag 20001, or null if no value was ever assigned.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setDstAppVer(Long dstAppVer) {
        this.dstAppVer = dstAppVer;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppShowVer() {
        return appShowVer;
    }

    public void setAppShowVer(String appShowVer) {
        this.appShowVer = appShowVer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
