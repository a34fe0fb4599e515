/*
 * Selects, unpacks and loads the launcher's visual style. initStyleInterface calls
 * checkCurrentStyle, which finds the StyleModel named in Settings, or the default from
 * /system/launcher/config.xml when no name is stored. applyStyle copies that style's package into
 * the dex directory as Style.apk, and DexLoader then loads a StyleInterface implementation from
 * that file. The style name in Settings is the shared state: applyStyle sets it, while removeStyle
 * and the fallback path clear it.
 */
package com.mellario.launcher3d.pbc.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.launcher3d.pbc.loader.DexLoader;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.launcher3d.pbc.util.XmlUtil;

import java.io.File;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StyleHelper {
    private static final boolean DEBUG = true;
    /** Our application interface name. */
    private static final String  INAME = "com.mellario.launcher3d.pbc.StyleInterfaceImpl";
    private static final String  TAG   = "StyleHelper";
    private static final String TAG_CONFIG="Config";
    private static final String TAG_STYLE="style";
    private static final String TAG_DENSITY="density";
    
    /**
     * Builds a fresh StyleContext on each call, without downloaded styles. Falls back to the first
     * model when no name matches; with no models at all, lsm.get(0) throws
     * IndexOutOfBoundsException.
     */
    private static StyleModel findStyleModel(Context c, String styleName) {
        
        StyleContext sc = new StyleContext(c, false);
        StyleManager sm = sc.getStyleManager();
        List<StyleModel> lsm = sm.getStyleModels();
        
        StyleModel gsm = null;
        for (StyleModel sml : lsm) {
            if (TextUtils.equals(sml.getStyleName(), styleName)) {
                gsm = sml;
                break;
            }
        }
        if (gsm == null) {
            gsm = lsm.get(0);
        }

        return gsm;
    }

    /**
     * The empty-name branch first parses config.xml, so Config.StyleConfig.sDefaultStyle may
     * change before the lookup. The method always returns true.
     */
    private static boolean checkCurrentStyle(Context c) {
        boolean result = true;
        
        if (TextUtils.isEmpty(Settings.getStyleName())) {
            loadStyleConfigFromFile("/system/launcher/config.xml");           
            StyleModel gsm = findStyleModel(c, Config.StyleConfig.sDefaultStyle);
            applyStyle(c, gsm);
        } else {
            StyleModel gsm = findStyleModel(c, Settings.getStyleName());
            applyStyle(c, gsm);
        }

        return result;
    }

    private static DexLoader createCurrentDexLoader(Context c) {
        return DexLoader.createDexLoader(c, StyleConstant.STYLE_NAME);
    }

    /**
     * Java asserts run only when assertions are enabled, so neither check stops execution
     * otherwise. The style name is saved only after unpacking, so the stored name matches the
     * package now in the dex directory.
     */
    @SuppressLint("Assert")
    public static boolean applyStyle(Context c, StyleModel gsm) {
        assert (gsm.getStyleName() != null);        

        File dir = DexLoader.getDexDestDir(c);
        File file = new File(dir, StyleConstant.STYLE_NAME);
        FileUtil.unpackApp(c, file.getAbsolutePath(), gsm.getStyleFileName());
        assert (file.exists() && file.isFile());
        Settings.setStyleName(gsm.getStyleName());
        return true;
    }

    /**
     * Deletes the whole folder containing the style file. Returns true only when the removed style
     * was the current one; in that case Style.apk is deleted and the stored name cleared, so the
     * next checkCurrentStyle falls back to the default.
     */
    public static boolean removeStyle(Context c, StyleModel gsm) {
        FileUtil.delete(new File(gsm.getStyleFileName()).getParentFile());
        boolean result = false;
        if (gsm.getStyleName().equals(Settings.getStyleName())) {
            File dir = DexLoader.getDexDestDir(c);
            File file = new File(dir, StyleConstant.STYLE_NAME);
            file.delete();
            Settings.setStyleName("");
            result = true;
        }

        return result;
    }

    /**
     * Create an interface.
     */
    public static StyleInterface initStyleInterface(Context c) {
        StyleInterface si = null;

        // do/while(false) runs the body exactly once. If the current style yields a null
        // interface, the stored name is cleared and the default style is applied and loaded
        // instead; if that also fails, si stays null.
        do {
            boolean result = checkCurrentStyle(c);
            if (result) {
                DexLoader dl = createCurrentDexLoader(c);
                si = (StyleInterface) dl.loadClassAndConstruct(INAME);
            }

            if (si == null) {
                if (DEBUG) {
                    Log.e(TAG, "createCurrentStyleInterface error, default");
                }
                Settings.setStyleName("");
                if(checkCurrentStyle(c)){
                    DexLoader dl = createCurrentDexLoader(c);
                    si = (StyleInterface) dl.loadClassAndConstruct(INAME);
                }                
            }
        } while (false);

        assert (si != null);
        return si;
    }
    
    
    private static  class MyContentHandler extends DefaultHandler {
        @Override
        public void startElement(String uri, String eName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, eName, qName, attributes);

            // eName is the local element name, matched case-insensitively against both element
            // names.
            if (eName.equalsIgnoreCase("Config")
                    || eName.equalsIgnoreCase("density")) {
                parseStyleConfig(attributes);
            }
        }

        private void parseStyleConfig(Attributes attributes) {
            String style = attributes.getValue(TAG_STYLE);
            String density = attributes.getValue(TAG_DENSITY);
            Log.v(TAG, "WLJ,density="+ density );

            // The defaults change only when both the style and density attributes are non-empty;
            // an element carrying just one leaves both unchanged.
            if (!TextUtils.isEmpty(style) && !TextUtils.isEmpty(density)) {
                Config.StyleConfig.sDefaultStyle = style;
                Config.StyleConfig.sDefaultDensity = density;
            }
        }
    }
    
    private static boolean loadStyleConfigFromFile(String fileName){        
        return XmlUtil.parseXMLFile(fileName, new MyContentHandler());    
     }
      
}
