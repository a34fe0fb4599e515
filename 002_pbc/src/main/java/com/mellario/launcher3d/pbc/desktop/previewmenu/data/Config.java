/*
 * Holds the preview menu's layout sizes, colours and tab data as static values read once from the
 * launcher's style resources. Each nested holder fills its fields in a static initializer, and the
 * empty init methods exist only so that init() can force those initializers to run in a known
 * order. HOST reads MAIN's bar height and the content height from ContentDatasConstant, so loading
 * HOST loads MAIN first. MAIN also builds one content list and one title per tab, indexed by
 * MENUTYPE ordinals.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu.data;

import android.content.res.Resources;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.view.View3D;

import java.util.ArrayList;
import java.util.List;

public class Config {
    
    /**
     * Fetched once when Config is initialized, and every getter below reads through it, so the
     * application instance must already exist before any member of Config is first touched.
     */
    private static final Resources sRes = LauncherApplication.getInstance().getStyleResources();

    /**
     * Calling each holder's empty init forces its static initializer. HOST's initializer calls
     * MAIN.loadMainBarHeight, so MAIN is actually initialized during the HOST call, and the MAIN
     * call then does nothing new.
     */
    public static final void init() {
        HOST.init();
        MAIN.init();
        
        STUB.init();
    }

 

    /**
     * Returns the dimension converted to whole pixels, rounded by getDimensionPixelSize.
     */
    private static final int getDimen(int resId) {
        int value = sRes.getDimensionPixelSize(resId);
        return value;
    }

    private static final int getColor(int resId) {
        int value = sRes.getColor(resId);
        return value;
    }

    public static final String getString(int resId) {
        String value = sRes.getString(resId);
        return value;
    }


    public static class HOST {
        private static int sHostHeight;
        private static int sHostHeightLevel2;
        static {
            // The level-one height spans the main tab bar plus the content area; on a 1080 px wide
            // screen the content part is 660 px, so the total is 660 plus the bar dimension.
            sHostHeight = MAIN.loadMainBarHeight() + ContentDatasConstant.getContentHeight();
            sHostHeightLevel2 = getDimen(R.dimen.host_stub_height);
        }
        private static void init() {}
        public static final int loadHostHeightLevel1() {
            return sHostHeight;
        }

        public static final int loadHostHeightLevel2() {
            return sHostHeightLevel2;
        }
    }

    public static class STUB {
        private static int sStubBarHeight;
        private static int sStubContentHeight;
        static {
            sStubBarHeight   = getDimen(R.dimen.host_stub_bar_height);
            sStubContentHeight = getDimen(R.dimen.host_stub_content_height);
        }
        
        private static void init() {}
        
        public static final int loadStubBarHeight() {
            return sStubBarHeight;
        }

        public static final int loadStubContentHeight() {
            return sStubContentHeight;
        }

    }

    /**
     * Ordinals double as indexes into MAIN's title and content arrays: ADD 0, THEME 1, WALLPAPER
     * 2, EFFECT 3.
     */
    public enum MENUTYPE {
        
        MENU_TYPE_ADD,
        MENU_TYPE_THEME,
        MENU_TYPE_WALLPAPER,
        MENU_TYPE_EFFECT;       
        
    };

    public static class MAIN {
        private static int sMainBarHeight;
        private static int sMainContentHeight;
        private static int sMainBarDividerWidth;

        private static int sMainBarTextSize;
        private static int sMainBarTextColor;
        private static int sMainBarTextColorFocus;

        /**
         * The two arrays are parallel: the entry at a MENUTYPE ordinal is that tab's list or
         * title, and both have length 3 or 4.
         */
        private static List<View3D>[] sMainContentDatas;
        private static String[]       sMainBarTexts;
        static {
            sMainBarHeight        = getDimen(R.dimen.host_main_bar_height);
            sMainContentHeight    = getDimen(R.dimen.host_main_content_height);
            sMainBarDividerWidth  = getDimen(R.dimen.host_main_bar_divider_width);

            sMainBarTextSize      = getDimen(R.dimen.host_main_bar_text_size);
            sMainBarTextColor      = getColor(R.color.host_main_bar_text_color);
            sMainBarTextColorFocus = getColor(R.color.host_main_bar_text_color_focus);
            
            // the effect tab is only shown when there are effects to list
            ArrayList<View3D> effectlist = ContentDatas.initGroupEff();
            // With one or more effects both arrays get four slots, otherwise three, so index 3
            // (EFFECT) does not exist and callers must size loops by the array length rather than
            // by MENUTYPE.values().
            if(effectlist.size()>=1){
                sMainContentDatas = new ArrayList[4];
                sMainBarTexts    = new String[4];

                sMainBarTexts[MENUTYPE.MENU_TYPE_ADD.ordinal()]       = getString(R.string.host_main_bar_text_content_add);
                sMainBarTexts[MENUTYPE.MENU_TYPE_THEME.ordinal()]     = getString(R.string.host_main_bar_text_content_theme);
                sMainBarTexts[MENUTYPE.MENU_TYPE_WALLPAPER.ordinal()] = getString(R.string.host_main_bar_text_content_wallpaper);
                sMainBarTexts[MENUTYPE.MENU_TYPE_EFFECT.ordinal()]    = getString(R.string.host_main_bar_text_content_effect);
  
                sMainContentDatas[MENUTYPE.MENU_TYPE_ADD.ordinal()]        = ContentDatas.initGroupAdd(); 
                sMainContentDatas[MENUTYPE.MENU_TYPE_THEME.ordinal()]      = ContentDatas.initGroupTheme();
                sMainContentDatas[MENUTYPE.MENU_TYPE_WALLPAPER.ordinal()]  = ContentDatas.initGroupWal();
                sMainContentDatas[MENUTYPE.MENU_TYPE_EFFECT.ordinal()]  = effectlist;
	            
	        
            }else{
	            sMainContentDatas = new ArrayList[3];
	            sMainBarTexts    = new String[3];
	            
	            sMainContentDatas[MENUTYPE.MENU_TYPE_ADD.ordinal()]     = ContentDatas.initGroupAdd(); 
	            sMainContentDatas[MENUTYPE.MENU_TYPE_THEME.ordinal()]   = ContentDatas.initGroupTheme();
	            sMainContentDatas[MENUTYPE.MENU_TYPE_WALLPAPER.ordinal()]  = ContentDatas.initGroupWal();
	            sMainBarTexts[MENUTYPE.MENU_TYPE_ADD.ordinal()]    = getString(R.string.host_main_bar_text_content_add);
	            sMainBarTexts[MENUTYPE.MENU_TYPE_THEME.ordinal()]  = getString(R.string.host_main_bar_text_content_theme);
	            sMainBarTexts[MENUTYPE.MENU_TYPE_WALLPAPER.ordinal()] = getString(R.string.host_main_bar_text_content_wallpaper);
            }
        }
        
        private static void init() {}

        public static final int loadMainBarHeight() {
            return sMainBarHeight;
        }

        public static final int loadMainBarDividerWidth() {
            return sMainBarDividerWidth;
        }

        public static final int loadMainBarTextSize() {
            return sMainBarTextSize;
        }

        public static final int loadMainBarTextColor() {
            return sMainBarTextColor;
        }
        
        public static final int loadMainBarTextColorFocus()
        {
            return sMainBarTextColorFocus;
        }

        /**
         * Returns the internal array itself, so a change one caller makes to it is seen by every
         * later caller.
         */
        public static final String[] loadMainBarTitles() {
            return sMainBarTexts;
        }

        public static final List<View3D>[] loadMainContentDatas() {

            return sMainContentDatas;
        }

    }

}
