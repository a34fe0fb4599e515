/*
 * Builds a StyleManager and fills it through StyleSearch, with asset styles first and downloaded
 * styles only when initDownload is true. Any exception is only printed, so getStyleManager may
 * return a manager holding just the models found before the failure.
 */
package com.mellario.launcher3d.pbc.style;

import android.content.Context;

public class StyleContext {
    private StyleManager mStyleManager = null;
    
    public StyleContext(Context mContext,boolean initDownload){
        try {
            mStyleManager = new StyleManager(mContext);
            StyleSearch mStyleSearch = new StyleSearch(mContext, mStyleManager);
            mStyleSearch.init(initDownload);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public StyleManager getStyleManager(){
        return mStyleManager;
    }
}
