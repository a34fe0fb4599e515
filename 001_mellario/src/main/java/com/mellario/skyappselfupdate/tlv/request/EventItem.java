/*
 * Holds one recorded event, annotated as an element of the tag 20003 list that EventLog carries.
 * It also has a compact text form. toString writes the time, error message, network type and
 * subtype joined by '#', and parse reads the same four parts back. The pair round-trips only those
 * fields; eventId, eventCount and errorCode are not kept in the text.
 */
package com.mellario.skyappselfupdate.tlv.request;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

@TLVAttribute(tag = 20003, description = "事件项列表")
public class EventItem {

    @TLVAttribute(tag = 10042, description = "事件id")
    private int eventId;

    @TLVAttribute(tag = 10043, description = "事件时间")
    private long eventTime;
    
    @TLVAttribute(tag = 10044, description = "事件计数")
    private int eventCount;
    
    @TLVAttribute(tag = 10045, description = "行为错误代码")
    private String errorCode;
    
    @TLVAttribute(tag = 10046, description = "行为错误原因")
    private String errorMsg;
    
    @TLVAttribute(tag = 10012, description = "手机网络类型，1：GPRS  2：WIFI")
    private int clientNetType;

    @TLVAttribute(tag = 10033, description = "手机网络子类型,int值含义参考交互文档")
    private int clientNetSubType;
    
    public EventItem() {
    }
    
    /**
     * Fills only the four fields that the text form carries; eventId and eventCount stay 0 and
     * errorCode stays null.
     */
    public EventItem(long time, String msg, int nettype, int subnettype) {
        this.eventTime = time;
        this.errorMsg = msg;
        this.clientNetType = nettype;
        this.clientNetSubType = subnettype;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
    
    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getClientNetType() {
        return clientNetType;
    }

    public void setClientNetType(int clientNetType) {
        this.clientNetType = clientNetType;
    }

    public int getClientNetSubType() {
        return clientNetSubType;
    }

    public void setClientNetSubType(int clientNetSubType) {
        this.clientNetSubType = clientNetSubType;
    }

    /**
     * Splits on '#' and needs at least four parts. Extra parts are ignored, and with fewer the
     * object is left unchanged. For example "1700#timeout#2#13" sets time 1700, message "timeout",
     * type 2 and subtype 13. A non-numeric first, third or fourth part throws
     * NumberFormatException. A message containing '#' shifts the later parts.
     */
    public void parse(String data) {
        String[] infos = data.split("#");
        if (infos.length >= 4) {
            this.eventTime = Long.valueOf(infos[0]);
            this.errorMsg = infos[1];
            this.clientNetType = Integer.parseInt(infos[2]);
            this.clientNetSubType = Integer.parseInt(infos[3]);
        }
    }
    
    /**
     * A null errorMsg is written as the text "null", which parse then reads back as that
     * four-letter string rather than as null.
     */
    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(eventTime))
            .append("#")
            .append(errorMsg)
            .append("#")
            .append(clientNetType)
            .append("#")
            .append(clientNetSubType)
            .toString();
    }
}
