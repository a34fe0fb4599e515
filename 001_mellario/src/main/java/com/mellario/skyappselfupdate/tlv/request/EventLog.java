/*
 * Groups the events of one app, identified by package name and version, under tag 20002 so
 * UserDataRequest can carry them as a single value.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.util.ArrayList;

@TLVAttribute(tag = 20002, description = "事件集合")
public class EventLog {

    @TLVAttribute(tag = 10005, description = "应用包名")
    private String appPackage;

    @TLVAttribute(tag = 10006, description = "应用版本号")
    private Long appVer;

    /**
     * The list is null until setEventItemList is called, and the setter keeps the caller's list
     * itself, so later changes to that list show here.
     */
    @TLVAttribute(tag = 20003, description = "事件项列表")
    private ArrayList<EventItem> eventItemList;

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

    public ArrayList<EventItem> getEventItemList() {
        return eventItemList;
    }

    public void setEventItemList(ArrayList<EventItem> eventItemList) {
        this.eventItemList = eventItemList;
    }
}
