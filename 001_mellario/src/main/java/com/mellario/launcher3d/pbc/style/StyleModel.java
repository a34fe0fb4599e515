/*
 * Describes one style: an identifying name, a display name, the style package file and a thumbnail
 * image, plus whether it came from assets or from storage. Reader fills a new model from a config
 * XML stream by matching element names and taking each element's text. StyleManager then rewrites
 * the file names into full paths.
 */
package com.mellario.launcher3d.pbc.style;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StyleModel {
    /**
     * STYLE_TYPE_PACKAGE and STYLE_TYPE_DOWNLOADED share the value 1, while assets use 0.
     */
    public static final int STYLE_TYPE_ASSETS   = 0;
    public static final int STYLE_TYPE_PACKAGE   = 0x1;
    public static final int STYLE_TYPE_DOWNLOADED = 0x1;

    // -------------------------------------------
    // Tags in config
    // -------------------------------------------
   
    private static final String TAG_STYLE_NAME = "StyleName";
    private static final String TAG_STYLE_FILENAME = "StyleFileName";
    private static final String TAG_STYLE_DISPLAYNAME = "StyleDisplayName"; 
    private static final String TAG_IMAGEFILENAME = "ImageFileName";  

    private int mStyleType;
    /**
     * 自己的名称, Model 唯一标识.
     */
    private String mStyleName;
    /**
     * 显示的名称.
     */
    private String mStyleDisplayName;

    /**
     * 皮肤文件名.
     */
    private String mStyleFileName;
    /**
     * 皮肤缩略图名称
     */
    private String mImageFileName;

    public int getStyleType() {
        return mStyleType;
    }

    /**
     * Setters return this, so calls can be chained.
     */
    public StyleModel setStyleType(int styleType) {
        this.mStyleType = styleType;
        return this;
    }

    public String getStyleFileName() {
        return mStyleFileName;
    }

    public StyleModel setStyleFileName(String styleFileName) {
        this.mStyleFileName = styleFileName;
        return this;
    }

    public String getStyleDisplayName() {
        return mStyleDisplayName;
    }

    public StyleModel setStyleDisplayName(String styleDisplayName) {
        this.mStyleDisplayName = styleDisplayName;
        return this;
    }

    public String getStyleName() {
        return mStyleName;
    }

    public StyleModel setStyleName(String styleName) {
        this.mStyleName = styleName;
        return this;
    }
   
    public String getImageFileName() {
        return mImageFileName;
    }

    public StyleModel setImageFileName(String imageFileName) {
        this.mImageFileName = imageFileName;
        return this;
    }

    /**
     * Always true, so a parsed model is accepted even when some or all tags were missing and their
     * fields are null.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("StyleType = " + mStyleType);
        sb.append(", mStyleName = " + mStyleName);
        sb.append(", mStyleFileName = " + mStyleFileName);
        sb.append(", mStyleDisplayName = " + mStyleDisplayName);
        sb.append(", mImageFileName = " + mImageFileName);
        return sb.toString();
    }

    // -------------------------------------------
    // Public static class.
    // -------------------------------------------
    /**
     * 解析接口, 用于从输入流解析配置.
     */
    public static class Reader {
        private final InputStream mInputStream;

        public Reader(InputStream is) {
            mInputStream = is;
        }

        /**
         * Returns null if parsing threw; otherwise returns the model, with any absent elements
         * left null.
         */
        public StyleModel newStyleModel() {
            StyleModel sm = new StyleModel();
            if (!loadStyleModel(sm)) {
                sm = null;
            }
            return sm;
        }

        private boolean loadStyleModel(StyleModel sm) {
            boolean result = true;

            XmlPullParser xmlParser;
            try {
                // Falls back to Android's Xml.newPullParser when the factory cannot create a
                // parser.
                XmlPullParserFactory pullFactory = XmlPullParserFactory
                        .newInstance();
                xmlParser = pullFactory.newPullParser();
            } catch (XmlPullParserException e) {
                xmlParser = Xml.newPullParser();
            }

            try {
                xmlParser.setInput(mInputStream, "utf-8");
                int evtType = xmlParser.getEventType();
                // Walks every event up to the end of the document, but only START_TAG events are
                // examined, so the tag name is non-null when compared. Names match
                // case-insensitively, and nextText reads the element's text, e.g.
                // <StyleName>blue</StyleName> sets mStyleName to "blue". A repeated element
                // overwrites the earlier value.
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    String tag = xmlParser.getName();
                    switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase(TAG_STYLE_NAME)) {
                            sm.setStyleName(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase(TAG_STYLE_FILENAME)) {
                            sm.setStyleFileName(xmlParser.nextText());
                        }  else if (tag.equalsIgnoreCase(TAG_STYLE_DISPLAYNAME)) {
                            sm.setStyleDisplayName(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase(TAG_IMAGEFILENAME)) {
                          sm.setImageFileName(xmlParser.nextText());
                        } 
                        break;

                    default:
                        // Nothing to do.
                    }
                    evtType = xmlParser.next();
                }
            } catch (Exception e) {
                // Any parse or I/O error marks the whole model as failed.
                result = false;
                e.printStackTrace();
            } finally {
                // The validity check runs only when parsing succeeded.
                if (result) {
                    result = sm.isValid();
                }
            }

            return result;
        }
    }
}
