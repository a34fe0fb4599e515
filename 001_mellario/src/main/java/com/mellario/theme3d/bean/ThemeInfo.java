/*
 * Holds one theme's metadata and moves it between three forms: an XML stream read by parse, an XML
 * string built by createXml, and a server response converted by copyFrom. parse matches the same
 * tag names that createXml writes, so the two can be used as a pair; fileName and state are never
 * written to XML, so after such a round trip they are null. copyFrom sets fileName and state from
 * the response but leaves price, type and inner at their defaults. Being Serializable, an instance
 * can be stored or passed as a whole object.
 */
package com.mellario.theme3d.bean;

import android.util.Xml;

import com.mellario.theme3d.response.ThemeInfoResponse;
import com.mellario.theme3d.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 主题实体
 */
public class ThemeInfo implements Serializable {

    private static final long serialVersionUID = 9343400344L;

    /**
     * Its constant names match the state values handled in copyFrom, which maps NOTFREE,
     * DOWNLOADED and APPLIED by name and everything else to FREE.
     */
    public enum State {
        FREE, NOTFREE, DOWNLOADED, APPLIED
    }

    /**
     * Passed to setInput in parse, so the stream is decoded as UTF-8 whatever encoding its XML
     * declaration names.
     */
    public static final String UTF8 = "UTF-8";
    /**
     * 摘要，存放主题介绍
     */
    private String summary;
    /**
     * 主题文件校验
     */
    private long checksum;
    /**
     * 下载数
     */
    private long downloads;
    /**
     * 主题id
     */
    private String id;
    /**
     * 缩略图路径
     */
    private String thumbpic;
    /**
     * 作者
     */
    private String author = "示例作者";
    /**
     * 评分 服务器评分
     */
    private int evaluation;
    /**
     * 主题名
     */
    private String name;
    /**
     * 更新时间
     */
    private String updateTime;
    /**
     * 版本
     */
    private String version;
    /**
     * 预览效果
     */
    private String preview;
    /**
     * 价格
     */
    private int price;
    /**
     * 本地存储名
     */
    private String fileName;
    /**
     * 下载地址 默认为“DefaultUrl”
     */
    private String url = "DefaultUrl";
    /**
     * 状态
     */
    private State state;

    /**
     * 主题类型
     */
    private int type;

    /**
     * 标记是否为内置主题
     */
    private boolean inner = false;

    public boolean isInner() {
        return inner;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getChecksum() {
        return checksum;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    public long getDownloads() {
        return downloads;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbpic() {
        return thumbpic;
    }

    public void setThumbpic(String thumbpic) {
        this.thumbpic = thumbpic;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * fileName has no XML tag, so only this setter or copyFrom (which copies the id) gives it a
     * value.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads tags in any order and at any depth, matching names case-insensitively; unknown tags
     * are skipped and a repeated tag overwrites the earlier value. Fields whose tag is absent keep
     * their defaults, so author and url keep their initial strings rather than becoming null.
     */
    public static ThemeInfo parse(InputStream is) throws IOException {

        ThemeInfo themeInfo = new ThemeInfo();
        // A parser from the xmlpull factory is tried first; if the factory throws, Android's
        // built-in parser is used instead.
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            parser = Xml.newPullParser();
        }

        try {
            parser.setInput(is, UTF8);

            int event = parser.getEventType();

            // Every event is visited and only START_TAG events are acted on, so text and end-tag
            // events just advance the loop.
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but name is only dereferenced
                // inside the START_TAG case.
                String name = parser.getName();
                switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("summary")) {
                        // nextText leaves the parser on the matching end tag, so the next() call
                        // at the bottom of the loop moves past it rather than re-reading the text.
                        themeInfo.summary = parser.nextText();
                    } else if (name.equalsIgnoreCase("checksum")) {
                        themeInfo.checksum = StringUtils.toLong(parser.nextText());
                    } else if (name.equalsIgnoreCase("downloads")) {
                        themeInfo.downloads = StringUtils.toLong(parser.nextText());
                    } else if (name.equalsIgnoreCase("id")) {
                        themeInfo.id = parser.nextText();
                    } else if (name.equalsIgnoreCase("thumbpic")) {
                        themeInfo.thumbpic = parser.nextText();
                    } else if (name.equalsIgnoreCase("author")) {
                        themeInfo.author = parser.nextText();
                    } else if (name.equalsIgnoreCase("evaluation")) {
                        themeInfo.evaluation = StringUtils.toInt(parser.nextText(), 0);
                    } else if (name.equalsIgnoreCase("name")) {
                        themeInfo.name = parser.nextText();
                    } else if (name.equalsIgnoreCase("updateTime")) {
                        themeInfo.updateTime = parser.nextText();
                    } else if (name.equalsIgnoreCase("version")) {
                        themeInfo.version = parser.nextText();
                    } else if (name.equalsIgnoreCase("preview")) {
                        themeInfo.preview = parser.nextText();
                    } else if (name.equalsIgnoreCase("price")) {
                        themeInfo.price = StringUtils.toInt(parser.nextText());
                    } else if (name.equalsIgnoreCase("inner")) {
                        themeInfo.inner = StringUtils.toBool(parser.nextText());
                    } else if (name.equalsIgnoreCase("url")) {
                        themeInfo.url = parser.nextText();
                    } else if (name.equalsIgnoreCase("type")) {
                        themeInfo.type = StringUtils.toInt(parser.nextText(), 0);
                    }
                    break;
                }

                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On malformed XML the fields read before the error are kept and the partly filled
            // object is still returned; the caller gets no exception.
            e.printStackTrace();
        } finally {
            // The stream is closed here on every path, so the caller must not read from it
            // afterwards; an IOException from close does reach the caller.
            is.close();
        }

        return themeInfo;
    }

    /**
     * Writes each field as a flat sequence of elements after the declaration, in a different order
     * from the fields; parse does not depend on order. Numbers and the inner flag are appended as
     * plain text, string fields go through escapeXml.
     */
    public static String createXml(ThemeInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>").append("<summary>")
                .append(escapeXml(info.getSummary())).append("</summary>").append("<checksum>").append(info.getChecksum())
                .append("</checksum>").append("<downloads>").append(info.getDownloads()).append("</downloads>")
                .append("<id>").append(escapeXml(info.getId())).append("</id>").append("<inner>").append(info.isInner())
                .append("</inner>").append("<thumbpic>").append(escapeXml(info.getThumbpic())).append("</thumbpic>")
                .append("<author>").append(escapeXml(info.getAuthor())).append("</author>").append("<evaluation>")
                .append(info.getEvaluation()).append("</evaluation>").append("<name>").append(escapeXml(info.getName()))
                .append("</name>").append("<updateTime>").append(escapeXml(info.getUpdateTime())).append("</updateTime>")
                .append("<version>").append(escapeXml(info.getVersion())).append("</version>").append("<preview>")
                .append(escapeXml(info.getPreview())).append("</preview>").append("<price>").append(info.getPrice())
                .append("</price>").append("<url>").append(escapeXml(info.getUrl())).append("</url>").append("<type>")
                .append(info.getType()).append("</type>");
        return sb.toString();
    }

    /**
     * Ampersands are replaced first so the & inside the later &lt; and &gt; is not escaped again:
     * "a<b&c" becomes "a&lt;b&amp;c". String.valueOf turns a null field into the text "null".
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public State getState() {
        return state;
    }

    /**
     * parse never sets state, so it stays null unless set here or by copyFrom.
     */
    public void setState(State state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 从状态管理的themeInfo中复制一份实例
     * 
     * @param theme
     */
    public static ThemeInfo copyFrom(ThemeInfoResponse theme) {
        // Builds a new instance from a response object; fields the response has no counterpart for
        // (price, type, inner) keep their defaults.
        ThemeInfo themeInfo = new ThemeInfo();
        // The response id is turned into a string by concatenation, and the same string is reused
        // below as the local file name.
        themeInfo.id = "" + theme.getId();
        themeInfo.name = theme.getTitle();
        themeInfo.author = theme.getAuthor();
        themeInfo.updateTime = theme.getUpdateTime();
        // The response size, not a hash, is stored in checksum.
        themeInfo.checksum = theme.getSize();
        themeInfo.downloads = theme.getDownload();
        // 使用apk中文件名
        themeInfo.thumbpic = theme.getIconName();
        themeInfo.evaluation = theme.getStar();
        themeInfo.fileName = themeInfo.id;
        themeInfo.version = "" + theme.getApkVer();
        // 多个预览图---> 1.png;2.png;3.png
        ArrayList<String> previewNames = theme.getPreviewName();
        // Joins preview names with semicolons and drops the trailing one:
        // ["1.png","2.png","3.png"] gives "1.png;2.png;3.png", an empty list gives "".
        String previewName = "";
        for (String name : previewNames) {
            previewName += name + ";";
        }
        if (previewName.length() > 0) {
            previewName = previewName.substring(0, previewName.length() - 1);
        }
        themeInfo.preview = previewName;
        themeInfo.summary = theme.getDescription();
        themeInfo.url = theme.getApkUrl();
        // Any response state other than the three named cases, including FREE, ends up as
        // State.FREE.
        switch (theme.getState()) {
        case NOTFREE:
            themeInfo.state = State.NOTFREE;
            break;
        case DOWNLOADED:
            themeInfo.state = State.DOWNLOADED;
            break;
        case APPLIED:
            themeInfo.state = State.APPLIED;
            break;
        case FREE:
        default:
            themeInfo.state = State.FREE;
            break;
        }

        return themeInfo;
    }

    @Override
    public String toString() {
        // Lists every field except type.
        return "ThemeInfo [summary=" + summary + ", checksum=" + checksum + ", downloads=" + downloads + ", id=" + id
                + ", thumbpic=" + thumbpic + ", author=" + author + ", evaluation=" + evaluation + ", name=" + name
                + ", updateTime=" + updateTime + ", version=" + version + ", preview=" + preview + ", price=" + price
                + ", fileName=" + fileName + ", url=" + url + ", state=" + state + ", inner=" + inner + "]";
    }

}
