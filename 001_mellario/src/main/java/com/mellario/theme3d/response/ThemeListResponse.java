/*
 * Holds one decoded page of theme entries as an incoming packet: a result value, the update time,
 * a canDownload number and the list of ThemeInfoResponse entries, each under its TLV tag. It only
 * stores and returns values, and toString prints every entry through ThemeInfoResponse.toString.
 */
package com.mellario.theme3d.response;

import com.skymarket.appstore.commons.codec.bean.AbsInPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeListResponse extends AbsInPacket implements
        Serializable {
    private static final long serialVersionUID = -7329290230685257031L;

    @TLVAttribute(tag = 20002)
    private Result result;

    /**
     * Shares tag 10012 with the request's lastUpdateTime field.
     */
    @TLVAttribute(tag = 10012)
    private String updateTime;

    @TLVAttribute(tag = 10060)
    private int canDownload;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * The list is stored and returned by reference, and it stays null until set.
     */
    @TLVAttribute(tag = 20001)
    private ArrayList<ThemeInfoResponse> themeInfos;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(int canDownload) {
        this.canDownload = canDownload;
    }

    public ArrayList<ThemeInfoResponse> getThemeInfos() {
        return themeInfos;
    }

    public void setThemeInfos(
            ArrayList<ThemeInfoResponse> themeInfos) {
        this.themeInfos = themeInfos;
    }

    @Override
    public String toString() {
        return "ThemeListResponse [result=" + result + ", updateTime="
                + updateTime + ", canDownload=" + canDownload
                + ", themeInfos=" + themeInfos + "]";
    }
}
