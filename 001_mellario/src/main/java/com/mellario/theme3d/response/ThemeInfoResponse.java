/*
 * Describes one theme as received in an incoming packet. The tagged fields hold the decoded TLV
 * values, while state, the download Message and the thumbnail flag are untagged values held
 * alongside them. The class is Serializable, so whole entries, including state and
 * thumbDownloaded, go through Java serialization. The Message is transient because
 * android.os.Message is not Serializable, so it comes back null after deserialization. Two
 * accessor pairs reach the Message: one stores the given object and the other stores a copy.
 */
package com.mellario.theme3d.response;

import android.os.Message;

import com.skymarket.appstore.commons.codec.bean.AbsInPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeInfoResponse extends AbsInPacket implements
        Serializable {
    private static final long serialVersionUID = -8632062469753069303L;

    /**
     * Untagged, like the state field, so in this class it is set only through setState. Nothing
     * here moves an entry from one value to another.
     */
    public enum State {
        FREE, NOTFREE, DOWNLOADED, APPLIED
    };

    @TLVAttribute(tag = 10050)
    private long id;
    @TLVAttribute(tag = 10051)
    private String title;
    @TLVAttribute(tag = 10052)
    private String author;
    @TLVAttribute(tag = 10053)
    private int size;
    @TLVAttribute(tag = 10054)
    private int download;
    @TLVAttribute(tag = 10055)
    private String iconName;
    @TLVAttribute(tag = 10056)
    private ArrayList<String> previewName;
    @TLVAttribute(tag = 10057)
    private long apkId;
    @TLVAttribute(tag = 10058)
    private long apkVer;
    @TLVAttribute(tag = 10059)
    private String apkUrl;

    /**
     * Tag 10060 is skipped in this sequence; ThemeListResponse uses it for canDownload.
     */
    @TLVAttribute(tag = 10061)
    private String description;
    @TLVAttribute(tag = 10062)
    private int star;
    @TLVAttribute(tag = 10063)
    private int fee;

    @TLVAttribute(tag = 10064)
    private String updateTime;

    private State state;

    private transient Message mDownloadMessage;
    /**
     * Not transient, so the flag survives serialization, unlike mDownloadMessage.
     */
    private boolean thumbDownloaded;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Message getmDownloadMessage() {
        return mDownloadMessage;
    }

    /**
     * Stores the given Message itself, so changes its owner makes afterwards show here.
     * setDownloadMessage below stores a copy instead.
     */
    public void setmDownloadMessage(Message mDownloadMessage) {
        this.mDownloadMessage = mDownloadMessage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public ArrayList<String> getPreviewName() {
        return previewName;
    }

    public void setPreviewName(ArrayList<String> previewName) {
        this.previewName = previewName;
    }

    public long getApkId() {
        return apkId;
    }

    public void setApkId(long apkId) {
        this.apkId = apkId;
    }

    public long getApkVer() {
        return apkVer;
    }

    public void setApkVer(long apkVer) {
        this.apkVer = apkVer;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Message getDownloadMessage() {
        return mDownloadMessage;
    }

    public void setDownloadMessage(Message msg) {
        // Copies msg into a fresh Message, so later reuse or recycling of msg does not change the
        // stored one. Message.copyFrom carries over the what, arg and obj fields and the data
        // Bundle, but not the target handler or callback.
        Message message = new Message();
        message.copyFrom(msg);
        mDownloadMessage = message;
    }

    public void setThumbDownloaded(boolean b) {
        thumbDownloaded = b;
    }

    public boolean getThumbDownloaded() {
        return thumbDownloaded;
    }

    /**
     * Prints the Message through its own toString; an unset Message shows as null.
     */
    @Override
    public String toString() {
        return "ThemeInfoResponse [id=" + id + ", title=" + title
                + ", author=" + author + ", size=" + size + ", download="
                + download + ", iconName=" + iconName + ", previewName="
                + previewName + ", apkId=" + apkId + ", apkVer=" + apkVer
                + ", apkUrl=" + apkUrl + ", description=" + description
                + ", star=" + star + ", fee=" + fee + ", updateTime="
                + updateTime + ", state=" + state + ", mDownloadMessage="
                + mDownloadMessage + ", thumbDownloaded=" + thumbDownloaded
                + "]";
    }
}
