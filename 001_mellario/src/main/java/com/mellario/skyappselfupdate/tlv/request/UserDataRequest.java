/*
 * Extends BaseRequest with an event collection and a list of app status records. Their tags, 20002
 * and 20004, match the class-level tags of EventLog and StatsAppLog.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.util.ArrayList;

public class UserDataRequest extends BaseRequest {

    @TLVAttribute(tag = 20002, description = "事件集合")
    private EventLog eventLog;

    @TLVAttribute(tag = 20004, description = "桌面事件集合")
    private ArrayList<StatsAppLog> mStatAppLog;

    public EventLog getEventLog() {
        return eventLog;
    }

    public void setEventLog(EventLog eventLog) {
        this.eventLog = eventLog;
    }

    /**
     * Keeps the caller's list reference as is, and passing null clears it.
     */
    public void setStatsAppLog(ArrayList<StatsAppLog> statsAppLogs) {
        this.mStatAppLog = statsAppLogs;
    }

}
