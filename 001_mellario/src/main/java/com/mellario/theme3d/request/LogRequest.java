/*
 * Gathers one client log report into an outgoing packet. It inherits every device and list-request
 * field of ThemeListRequest and adds counters, five string lists, the current launcher and a
 * feedback text, each field marked with the TLV tag it goes out under. Callers fill it through the
 * setters, and the class only stores and returns values. Three inherited fields (curId,
 * launcherVer, themePkgName) are declared again here with the same tags. Their accessors are
 * overridden, so calls through either type reach the copies declared here.
 */
package com.mellario.theme3d.request;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.util.ArrayList;

public class LogRequest extends ThemeListRequest {
    /**
     * Uses the same tag 10016 as the parent's curId. The overridden getCurId and setCurId use this
     * field, so the parent's private field of that name stays null.
     */
    @TLVAttribute(tag = 10016)
    private String curId;
    @TLVAttribute(tag = 10015)
    private int requestCount;
    @TLVAttribute(tag = 10014)
    private int startCount;

    @TLVAttribute(tag = 10017)
    private int cancelCount;
    @TLVAttribute(tag = 10018)
    private int confirmCount;
    @TLVAttribute(tag = 10019)
    private int updateCount;

    @TLVAttribute(tag = 20003)
    private ArrayList<String> downloadList;
    @TLVAttribute(tag = 20004)
    private ArrayList<String> deleteList;
    @TLVAttribute(tag = 20005)
    private ArrayList<String> startList;
    @TLVAttribute(tag = 20006)
    private ArrayList<String> cancelList;

    @TLVAttribute(tag = 20007)
    private ArrayList<String> launcherList;
    /**
     * Uses tag 10020, the tag the parent gives its launcher field. setCurLauncher writes this
     * field and the inherited setLauncher writes the parent's, so the two can hold different
     * values.
     */
    @TLVAttribute(tag = 10020)
    private String curLauncher;

    @TLVAttribute(tag = 20008)
    private String feedback;

    public String getCurLauncher() {
        return curLauncher;
    }

    public void setCurLauncher(String curLauncher) {
        this.curLauncher = curLauncher;
    }

    @Override
    public long getLauncherVer() {
        return launcherVer;
    }

    @Override
    public void setLauncherVer(long launcherVer) {
        this.launcherVer = launcherVer;
    }

    @Override
    public String getThemePkgName() {
        return themePkgName;
    }

    @Override
    public void setThemePkgName(String themePkgName) {
        this.themePkgName = themePkgName;
    }

    /**
     * These are the backing fields for the overridden launcherVer and themePkgName accessors
     * above. They repeat the parent's tags 10021 and 10022 and hide its private fields of the same
     * names.
     */
    @TLVAttribute(tag = 10021)
    private long launcherVer;
    @TLVAttribute(tag = 10022)
    private String themePkgName;

    public ArrayList<String> getLauncherList() {
        return launcherList;
    }

    public void setLauncherList(ArrayList<String> launcherList) {
        this.launcherList = launcherList;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public String getCurId() {
        return curId;
    }

    @Override
    public void setCurId(String curId) {
        this.curId = curId;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public int getConfirmCount() {
        return confirmCount;
    }

    public void setConfirmCount(int confirmCount) {
        this.confirmCount = confirmCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public ArrayList<String> getDownloadList() {
        return downloadList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show in this
     * request. The same holds for the other list setters.
     */
    public void setDownloadList(ArrayList<String> downloadList) {
        this.downloadList = downloadList;
    }

    public ArrayList<String> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(ArrayList<String> deleteList) {
        this.deleteList = deleteList;
    }

    public ArrayList<String> getStartList() {
        return startList;
    }

    public void setStartList(ArrayList<String> startList) {
        this.startList = startList;
    }

    public ArrayList<String> getCancelList() {
        return cancelList;
    }

    public void setCancelList(ArrayList<String> cancelList) {
        this.cancelList = cancelList;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

}
