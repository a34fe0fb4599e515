/*
 * Keeps the list of available StyleModels. Each add method parses one config file from assets or
 * from storage, tags the model with its source type and appends it. fixStyleFileName then rewrites
 * the model's file names relative to the config's directory. StyleSearch drives these calls, and
 * StyleHelper reads the result through getStyleModels.
 */
package com.mellario.launcher3d.pbc.style;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StyleManager {
    private static final String  TAG   = "StyleManager";
    
    private static final boolean DEBUG = true;

    private final Context        mContext;
    private final ArrayList<StyleModel> mStyleModels = new ArrayList<StyleModel>();

    StyleManager(Context context) {
        mContext = context;
    }

    /**
     * <p>
     * 修正 StyleModel 中的文件名, 只有 config 文件所在的路径能知道下载的文件的路径. 而 Parser 中无法获得. 因此,
     * 这里通过 configName 的路径对 styleModel 中的文件进行路径修复.
     * </p>
     */
    private void fixStyleFileName(StyleModel sml, String configName) {
        // The prefix is everything up to and including the last '/'. For "style/Blue/config" and a
        // style file "Style.apk", the result is "style/Blue/Style.apk". A name without '/' gives
        // an empty prefix.
        if (sml != null) {
            String p = configName.substring(0, configName.lastIndexOf('/') + 1);
            String fn = p + sml.getStyleFileName();
            sml.setStyleFileName(fn);
            fn = p + sml.getImageFileName();
            sml.setImageFileName(fn);
        }
    }

    /**
     * 通过文件流加入一个 Model.
     */
    StyleModel addModelForStream(InputStream is, int styleType) {
        StyleModel sm = null;

        // A null stream means the asset failed to open. The model is also null when parsing fails,
        // and in both cases nothing is added.
        if (is == null) {
            return sm;
        }

        StyleModel.Reader r = new StyleModel.Reader(is);
        sm = r.newStyleModel();
        // The stream is closed here whatever the parse result, and close errors are ignored.
        try {
            is.close();
        } catch (IOException e) {
        }

        if (sm != null) {
            sm.setStyleType(styleType);
            mStyleModels.add(sm);
        }
        return sm;
    }

    /**
     * 从 assets 中给出 config 文件名, 然后得到对应的 StyleModel.
     * 
     * @param configName
     *            config 名.
     */
    StyleModel addModelForAsset(String configName) {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StyleModel sml = addModelForStream(is, StyleModel.STYLE_TYPE_ASSETS);
        fixStyleFileName(sml, configName);
        Log.i(TAG, "addModelForAsset sml = " + sml);
        return sml;
    }

    /**
     * 从手机内存文件中给出 config 文件名, 然后得到对应的 StyleModel
     * 
     * @param configName
     *            config 名.
     */
    StyleModel addModelForFile(String configName) {
        InputStream is;
        StyleModel sml = null;
        try {
            is = new FileInputStream(configName);
        } catch (FileNotFoundException e) {
            return sml;
        }
        sml = addModelForStream(is, StyleModel.STYLE_TYPE_DOWNLOADED);
        fixStyleFileName(sml, configName);
        Log.i(TAG, "addModelForFile sml = " + sml);
        return sml;
    }

    /**
     * Appends without checking for duplicates.
     */
    void addModelForList(ArrayList<StyleModel> list) {
        mStyleModels.addAll(list);
    }

    /**
     * Returns the live list, so changes made by callers affect this manager.
     */
    public List<StyleModel> getStyleModels() {
        return mStyleModels;
    }
}
