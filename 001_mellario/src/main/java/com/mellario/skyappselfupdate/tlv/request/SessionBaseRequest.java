/*
 * Builds another outgoing packet on AbsOutPacket, with tag numbering separate from BaseRequest:
 * maker and model use tags 50 and 51 here but 10030 and 10031 there. It bundles a session id,
 * device data, network type, channel and store ids, and a raw byte payload under tag 2033. Narrow
 * types such as short and byte fix the range each value can hold, and the accessors only store and
 * return the fields.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.AbsOutPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

public class SessionBaseRequest extends AbsOutPacket {
    
    
    @TLVAttribute(tag = 2001)
    private int clientVer;
    
    /**
     * sessionId is written through setSession and read through getSesionId; no other member
     * touches it.
     */
    @TLVAttribute(tag = 100, description = "sessionId")
    private String sessionId;
    
    @TLVAttribute(tag = 50, description = "厂商")
    private String hsman;

    @TLVAttribute(tag = 51, description = "机型")
    private String hstype;
    
    /**
     * Screen sizes are shorts, so callers must narrow from int; a width above 32767 wraps, for
     * example 40000 cast to short becomes -25536.
     */
    @TLVAttribute(tag = 54, description = "屏幕宽")
    private short screenWidth;
    
    @TLVAttribute(tag = 55, description = "屏幕高")
    private short screenHeigh;

    /**
     * dpi is a single byte, so it holds only -128 to 127.
     */
    @TLVAttribute(tag = 56, description = "dpi")
    private byte dpi;

    @TLVAttribute(tag = 57, description = "ram")
    private int ram;
    
    @TLVAttribute(tag = 58, description = "rom")
    private int rom;
    
    @TLVAttribute(tag = 59, description = "imsi")
    private String imsi;
    
    @TLVAttribute(tag = 60, description = "imei")
    private String imei;
    
    /**
     * The network type is a short here, while BaseRequest keeps its network type as an int under a
     * different tag.
     */
    @TLVAttribute(tag = 75, description = "网络类型")
    private short netType;

    @TLVAttribute(tag = 122, description = "手机硬件信息")
    private String hardWare;
    
    @TLVAttribute(tag = 52, description = "android版本")
    private int skdVersion;

    @TLVAttribute(tag = 2003, description = "桌面包名")
    private String packName;

    @TLVAttribute(tag = 83, description = "渠道号")
    private String channelID;
    
    /**
     * The payload goes out as raw bytes under tag 2033; its description names it log data.
     */
    @TLVAttribute(tag = 2033, description = "日志数据")
    private byte[] data;
    
    @TLVAttribute(tag = 84, description = "商店ID")
    private int storeId;
    
    @TLVAttribute(tag = 201, description = "插件描述版本")
    private int pluginDescVersion;
    
    @TLVAttribute(tag = 80, description = "客户端类型")
    private short clintType;

    public String getSesionId() {
        return sessionId;
    }
    public void setSession(String session) {
        this.sessionId = session;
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
    public short getScreenWidth() {
        return screenWidth;
    }
    public void setScreenWidth(short screenWidth) {
        this.screenWidth = screenWidth;
    }
    public short getScreenHeight() {
        return screenHeigh;
    }
    public void setScreenHeight(short screenHeight) {
        this.screenHeigh = screenHeight;
    }
    public byte getDpi() {
        return dpi;
    }
    public void setDpi(byte dpi) {
        this.dpi = dpi;
    }
    public int getRam() {
        return ram;
    }
    public void setRam(int ram) {
        this.ram = ram;
    }
    public int getRom() {
        return rom;
    }
    public void setRom(int rom) {
        this.rom = rom;
    }
    public String getImsi() {
        return imsi;
    }
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
    public String getImei() {
        return imei;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public short getNetType() {
        return netType;
    }
    public void setNetType(short netType) {
        this.netType = netType;
    }
    public int getSkdVersion() {
        return skdVersion;
    }
    public void setSkdVersion(int skdVersion) {
        this.skdVersion = skdVersion;
    }
    public String getHardWare() {
        return hardWare;
    }
    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }
    public String getPackName() {
        return packName;
    }
    public void setPackName(String packName) {
        this.packName = packName;
    }
    public String getChannelID() {
        return channelID;
    }
    public void setChannelID(String channelId) {
        this.channelID = channelId;
    }
    public int getStoreId() {
        return storeId;
    }
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
    public int getPluginDescVersion() {
        return pluginDescVersion;
    }
    public void setPluginDescVersion(int pluginDescVersion) {
        this.pluginDescVersion = pluginDescVersion;
    }
    /**
     * @return data
     */
    public byte[] getData() {
        // Returns the stored array itself, not a copy, so writes into it change the packet's
        // payload.
        return data;
    }
    /**
     * @param data 要设置的 data
     */
    public void setData(byte[] data) {
        // Stores the caller's array reference, so later edits by the caller show in the packet.
        this.data = data;
    }
    /**
     * @return clintType
     */
    public short getClintType() {
        return clintType;
    }
    /**
     * @param clintType 要设置的 clintType
     */
    public void setClintType(short clintType) {
        this.clintType = clintType;
    }

    
}
