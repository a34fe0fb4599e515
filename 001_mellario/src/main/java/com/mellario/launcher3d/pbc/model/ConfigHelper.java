/*
 * Reads launcher layout settings from an XML file, given either as a file path or as an asset name
 * with Resources, and writes them into the static fields of Config's desktop, dockbar and all-apps
 * sections. Both load methods hand a new SAX handler to XmlUtil and return XmlUtil's boolean
 * result. For each start tag named deskTop, dockBar or allApp (case ignored), the handler first
 * fills that section's CellConfig with icon, text and shadow styling, then the section's own grid
 * and behaviour fields. A missing, empty or unparsable attribute leaves the current Config value
 * in place, so file values overlay whatever Config already holds, and a later load overlays an
 * earlier one.
 */
package com.mellario.launcher3d.pbc.model;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.launcher3d.pbc.util.DisplayUtil;
import com.mellario.launcher3d.pbc.util.XmlUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no state of its own; every parsed result ends up in Config's static fields.
 */
public class ConfigHelper {

	/**
	 * Names of the three XML elements the handler acts on; each selects which Config section
	 * receives the element's attributes.
	 */
	public static final String TAG_DESKTOP = "deskTop";
	public static final String TAG_DOCKBAR = "dockBar";
	public static final String TAG_ALLAPP = "allApp";
	/**
	 * Attribute names read by parseCellConfig; the same names are looked up on deskTop, dockBar
	 * and allApp tags.
	 */
	public static final String TAGC_ICONSIZE = "iconSize";
	public static final String TAGC_ICONSCALE = "iconScale";
	public static final String TAGC_TEXTSIZE = "textSize";
	public static final String TAGC_TEXTLINE = "textLine";
	public static final String TAGC_TEXTPADDING = "textPadding";
	public static final String TAGC_ICONTEXTPADDING = "iconTextPadding";
	public static final String TAGC_TYPEFACE = "typeFace";
	public static final String TAGC_TEXTBG = "textBg";
	public static final String TAGC_ELLIPSIZE = "ellipSize";
	public static final String TAGC_TEXTCOLOR = "textColor";
	public static final String TAGC_TEXTBOLD = "textBold";

	public static final String TAGC_SHADOWRADIUS = "shadowRadius";
	public static final String TAGC_SHADOWDX = "shadowDx";
	public static final String TAGC_SHADOWDY = "shadowDy";
	public static final String TAGC_SHADOWCOLOR = "shadowColor";

	/**
	 * Section attribute names; rows, columns, indicatorHeight, effectType and loopSupport are read
	 * by both parseDesktop and parseAllApp, while parseDockbar reads only columns and
	 * dockbarHeight.
	 */
	public static final String TAG_ROWS = "rows";
	public static final String TAG_COLUMNS = "columns";
	public static final String TAG_PADDINGTOP = "paddingTop";
	public static final String TAG_PADDINGBOTTOM = "paddingBottom";
	public static final String TAG_PADDINGLEFT = "paddingLeft";
	public static final String TAG_PADDINGRIGHT = "paddingRight";
	public static final String TAG_INDIHEIGHT = "indicatorHeight";
	public static final String TAG_EFFECTTYPE = "effectType";
	public static final String TAG_LOOPSUPPORT = "loopSupport";
	public static final String TAG_BGCOLOR = "bgColor";
	public static final String TAG_SCREENCOUNT = "screenCount";
	public static final String TAG_HOMESCREEN = "homeScreen";
	public static final String TAG_HOMESCREENICONENABLE = "homeScreenIconEnable";
	public static final String TAG_DOCKBARHEIGHT = "dockbarHeight";
	public static final String TAG_WALLPAPERSCROLL = "wallpaperScroll";
	public static final String TAG_FLIPDISTANCE = "flipDistance";
	public static final String TAG_TABBARHEIGHT = "tabbarHeight";
	public static final String TAG_ENABLEAPPHOSTBAR = "enableAppHostBar";
	public static final String TAG_VERTICALMENU = "verticalMenu";
	/**
	 * Matched against the XML exactly as spelled here, so the config file must use this spelling
	 * for sSwitchStyle to be set.
	 */
	public static final String TAG_SWITCHSTYLE = "swithStyle";
	public static final String TAG_BINDSTART = "bindStart";
    
	public static boolean loadConfigFromFile(String filepath){
		MyContentHandler handler = new MyContentHandler();
		return XmlUtil.parseXMLFile(filepath, handler); 
	}
	
	/**
	 * Asset variant of loadConfigFromFile; the handler keeps no fields, so the two load paths
	 * differ only in how XmlUtil locates the input.
	 */
	public static boolean loadConfigFromAssetFile(Resources r, String filename){
		MyContentHandler handler = new MyContentHandler();
		return XmlUtil.parseXMLAssetFile(r, filename, handler);
	}
	
	private static class MyContentHandler extends DefaultHandler {
	 
		/**
		 * Calls the superclass first, then dispatches on the tag name; attributes on any other
		 * tag, including the root, are never read.
		 */
		@Override
		public void startElement(String uri, String eName, String qName,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, eName, qName, attributes);
			
			// eName is the local name, compared ignoring case, so DeskTop or DESKTOP also select
			// the desktop section.
			if(eName.equalsIgnoreCase(TAG_DESKTOP)){

				// A desktop tag feeds the same attribute set to both the desktop cell style object
				// and the desktop grid and paging fields.
				parseCellConfig(Config.DesktopConfig.sCellConfig, attributes);
				parseDesktop(attributes);
				
			}else if(eName.equalsIgnoreCase(TAG_DOCKBAR)){

				parseCellConfig(Config.DockbarConfig.sCellConfig, attributes);
				parseDockbar(attributes);
				
			}else if(eName.equalsIgnoreCase(TAG_ALLAPP)){

				parseCellConfig(Config.AllappConfig.sCellConfig, attributes);
				parseAllApp(attributes);
				
			}
		}
		
		/**
		 * Copies up to fifteen styling attributes into cConfig. Each is handled on its own: absent
		 * or empty leaves the field as it was, and a parse error is printed and skipped without
		 * stopping the rest.
		 */
		private void parseCellConfig(Config.CellConfig cConfig,Attributes attributes){
			String iconSize = attributes.getValue(TAGC_ICONSIZE);
			String iconScale = attributes.getValue(TAGC_ICONSCALE);
			String textSize = attributes.getValue(TAGC_TEXTSIZE);
			String textLine = attributes.getValue(TAGC_TEXTLINE);
			String textPadding = attributes.getValue(TAGC_TEXTPADDING);
			String itp = attributes.getValue(TAGC_ICONTEXTPADDING);
			String typeFace = attributes.getValue(TAGC_TYPEFACE);
			String textBg = attributes.getValue(TAGC_TEXTBG);
			String ellipsize = attributes.getValue(TAGC_ELLIPSIZE);
			String textColor = attributes.getValue(TAGC_TEXTCOLOR);
			String textBold = attributes.getValue(TAGC_TEXTBOLD);
			String shadowRadius = attributes.getValue(TAGC_SHADOWRADIUS);
			String shadowDx = attributes.getValue(TAGC_SHADOWDX);
			String shadowDy = attributes.getValue(TAGC_SHADOWDY);
			String shadowColor = attributes.getValue(TAGC_SHADOWCOLOR); 
			
			// Logs the raw strings, showing null for any attribute the tag lacks.
			Log.i("ConfigHelper", "parseCellConfig" +
					", iconSize = " + iconSize +
					", iconScale = " + iconScale + 
					", textSize" + textSize +
					", textLine = " + textLine +
					", textPadding = " + textPadding +
					", itp = " + itp +
					", typeFace = " + typeFace +
					", textBg = " + textBg +
					", ellipsize = " + ellipsize + 
					", textColor = " + textColor +
					", textBold = " + textBold +
					", shadowRadius = " + shadowRadius +
					", shadowDx = " + shadowDx +
					", shadowDy = " + shadowDy
					);
			
			
			// Integer.parseInt accepts an optional sign but no decimals, so iconSize="48.5" throws
			// and mIconSize keeps its old value.
			if (!TextUtils.isEmpty(iconSize)) {
				try {
					int size = Integer.parseInt(iconSize);
					cConfig.mIconSize = size; 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Float.parseFloat accepts forms such as 0.8 or 1e0; unlike the heights below, the
			// value is stored without density scaling.
			if (!TextUtils.isEmpty(iconScale)) {
				try {
					float scale = Float.parseFloat(iconScale);
					cConfig.mIconScale = scale;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(textSize)) {
				try {
					int tSize = Integer.parseInt(textSize);
					cConfig.mTextSize = tSize;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(textLine)) {
				try {
					int tLine = Integer.parseInt(textLine);
					cConfig.mTextLine = tLine;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(textPadding)) {
				try {
					int padding = Integer.parseInt(textPadding);
					cConfig.mTextPadding = padding;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(itp)) {
				try {
					int itPadding = Integer.parseInt(itp);
					cConfig.mIconTextPadding = itPadding;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Matching is exact and case-sensitive; any other name, such as Serif, leaves
			// mTypeface unchanged and raises no error.
			if (!TextUtils.isEmpty(typeFace)) {
				if (typeFace.equals("default")) {
					cConfig.mTypeface = Typeface.DEFAULT;
				} else if (typeFace.equals("monospace")) {
					cConfig.mTypeface = Typeface.MONOSPACE;
				} else if (typeFace.equals("sans_serif")) {
					cConfig.mTypeface = Typeface.SANS_SERIF;
				} else if (typeFace.equals("serif")) {
					cConfig.mTypeface = Typeface.SERIF;
				}
			}
			
			// Boolean.parseBoolean does not throw: only true in any letter case gives true, and
			// any other text, such as yes or 1, sets false.
			if (!TextUtils.isEmpty(textBg)) {
				try {
					boolean bg = Boolean.parseBoolean(textBg);
					cConfig.mTextBg = bg;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// TruncateAt.valueOf needs the exact enum constant name, such as END or MARQUEE; end
			// throws IllegalArgumentException, which is caught and leaves mEllipsize unchanged.
			if (!TextUtils.isEmpty(ellipsize)) {
				try {
					TextUtils.TruncateAt einfo = TextUtils.TruncateAt.valueOf(ellipsize);
					cConfig.mEllipsize = einfo;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(textColor)) {
				try {
					
					// Parsed as a 64-bit hex number and cast to int so eight-digit ARGB values
					// with the top bit set fit: FF000000 gives 4278190080, and the cast turns it
					// into -16777216 with the same bits, where Integer.parseInt would throw. A
					// leading # makes parsing fail, and digits beyond eight are dropped by the
					// cast.
					long longValue = Long.parseLong(textColor, 16);
					cConfig.mTextColor = (int)longValue;
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(textBold)) {
				try {
					
					boolean bValue = Boolean.parseBoolean(textBold);
					cConfig.mTextBold = bValue;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Shadow radius and offsets are stored as given, with no density scaling.
			if (!TextUtils.isEmpty(shadowRadius)) {
				try {
					float srValue = Float.parseFloat(shadowRadius);
					cConfig.mShadowRadius = srValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(shadowDx)) {
				try {
					float srDx = Float.parseFloat(shadowDx);
					cConfig.mShadowDx = srDx;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(shadowDy)) {
				try {
					float srDy = Float.parseFloat(shadowDy);
					cConfig.mShadowDy = srDy;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same hex-to-int conversion as textColor.
			if (!TextUtils.isEmpty(shadowColor)) {
				try {
					long longValue = Long.parseLong(shadowColor, 16);
					cConfig.mShadowColor = (int)longValue;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Applies desktop grid, paging and home-screen values to Config.DesktopConfig's static
		 * fields, using the same rule as parseCellConfig: each attribute on its own, skipped when
		 * missing or unparsable.
		 */
		private void parseDesktop(Attributes attributes) {	
			String rows = attributes.getValue(TAG_ROWS);
			String columns = attributes.getValue(TAG_COLUMNS);
			String indiHeight = attributes.getValue(TAG_INDIHEIGHT);
			String effectType = attributes.getValue(TAG_EFFECTTYPE);
			String screenCount = attributes.getValue(TAG_SCREENCOUNT);
			String homeScreen = attributes.getValue(TAG_HOMESCREEN);
			String homeScreenIconEnable = attributes.getValue(TAG_HOMESCREENICONENABLE);
			String loopSupport = attributes.getValue(TAG_LOOPSUPPORT);
			String wallpaperScroll = attributes.getValue(TAG_WALLPAPERSCROLL);
			String flipDistance = attributes.getValue(TAG_FLIPDISTANCE);
			String verticalMenu = attributes.getValue(TAG_VERTICALMENU);
			String switchStyle = attributes.getValue(TAG_SWITCHSTYLE);
			String bindStart = attributes.getValue(TAG_BINDSTART);
			
			Log.i("ConfigHelper", "parseDesktop" +
					", rows = " + rows +
					", columns = " + columns + 
					", indiHeight = " + indiHeight + 
					", effectType = " + effectType + 
					", screenCount = " + screenCount +
					", homeScreen = " + homeScreen +
					", homeScreenIconEnable = " + homeScreenIconEnable +
					", loopSupport = " + loopSupport +
					", wallpaperScroll = " + wallpaperScroll +
					", flipDistance = " + flipDistance +
					", verticalMenu = " + verticalMenu +
					", bindStart = " + bindStart +
					", switchStyle = " + switchStyle
					);

			// rows sets the vertical cell count and columns the horizontal one.
			if (!TextUtils.isEmpty(rows)) {
				try {
					int cY = Integer.parseInt(rows);
					Config.DesktopConfig.sCellCountY = cY;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(columns)) {
				try {
					int cX = Integer.parseInt(columns);
					Config.DesktopConfig.sCellCountX = cX;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(indiHeight)) {
				try {
					int iHeight = Integer.parseInt(indiHeight);
					// Scaled by DisplayUtil.getDensity(); the cast truncates toward zero, so 15 at
					// density 1.33 gives 19.95 and then 19.
					iHeight = (int) (iHeight * DisplayUtil.getDensity());
					Config.DesktopConfig.sIndicatorHeight = iHeight;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Becomes the fallback that Settings.getDesktopEffect returns when no effect is
			// stored.
			if (!TextUtils.isEmpty(effectType)) {
				try {
					int type = Integer.parseInt(effectType);
					Config.DesktopConfig.sDefaultEffectType = type;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Becomes the fallback for Settings.getDesktopScreens, which adds one to it.
			if (!TextUtils.isEmpty(screenCount)) {
				try {
					int screens = Integer.parseInt(screenCount);
					Config.DesktopConfig.sDefaultScreens = screens;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Becomes the fallback for Settings.getHomeScreen when no value is stored.
			if (!TextUtils.isEmpty(homeScreen)) {
				try {
					int homescreen = Integer.parseInt(homeScreen);
					Config.DesktopConfig.sDefaultHomeScreen = homescreen;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The boolean attributes below follow the parseBoolean rule, so any non-empty value
			// other than true sets the field to false.
			if (!TextUtils.isEmpty(homeScreenIconEnable)) {
				try {
					boolean enable = Boolean.parseBoolean(homeScreenIconEnable);
					Config.DesktopConfig.sHomeScreenIconEnable = enable;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(loopSupport)) {
				try {
					boolean loop = Boolean.parseBoolean(loopSupport);
					Config.DesktopConfig.sLoopSupport = loop;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(wallpaperScroll)) {
				try {
					boolean scroll = Boolean.parseBoolean(wallpaperScroll);
					Config.DesktopConfig.sWallpaperScroll = scroll;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stored as a float without density scaling.
			if (!TextUtils.isEmpty(flipDistance)) {
				try {
					float distance = Float.parseFloat(flipDistance);
					Config.DesktopConfig.sFlipDistance = distance;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(verticalMenu)) {
				try {
					boolean bv = Boolean.parseBoolean(verticalMenu);
					Config.DesktopConfig.sVerticalMenu = bv;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(switchStyle)){
				try{
					boolean swstyle = Boolean.parseBoolean(switchStyle);
					Config.DesktopConfig.sSwitchStyle = swstyle;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(bindStart)) {
				try {
					int ivalue = Integer.parseInt(bindStart);
					Config.DesktopConfig.sBindAppStartScreen = ivalue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		/**
		 * A dockBar tag sets only the column count and the bar height; it has no rows attribute.
		 */
		private void parseDockbar(Attributes attributes) {
			String columns = attributes.getValue(TAG_COLUMNS);
			String dockbarHeight = attributes.getValue(TAG_DOCKBARHEIGHT);
			
			Log.i("ConfigHelper", "parseDockbar"
					+ ", columns = " + columns
					+ ", dockbarHeight = " + dockbarHeight
					);

			if (!TextUtils.isEmpty(columns)) {
				try {
					int cX = Integer.parseInt(columns);
					Config.DockbarConfig.sCellCountX = cX;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(!TextUtils.isEmpty(dockbarHeight)){
				try{
					int height = Integer.parseInt(dockbarHeight);
					// Math.round instead of a cast, so 15 at density 1.33 gives 19.95 rounded to
					// 20, one more than the truncating indicator heights would give for the same
					// input.
					height = Math.round(height * DisplayUtil.getDensity());
					Config.DockbarConfig.sDockbarHeight = height;
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
		
		/**
		 * Sets the all-apps grid, indicator and tab bar heights, paging effect, loop flag,
		 * background color and host bar flag; heights are density-scaled with truncation.
		 */
		private void parseAllApp(Attributes attributes) {
			String rows = attributes.getValue(TAG_ROWS);
			String columns = attributes.getValue(TAG_COLUMNS);
			String indiHeight = attributes.getValue(TAG_INDIHEIGHT);
			String effectType = attributes.getValue(TAG_EFFECTTYPE);
			String loopSupport = attributes.getValue(TAG_LOOPSUPPORT);
			String bgColor = attributes.getValue(TAG_BGCOLOR);
			String tabBarHeight = attributes.getValue(TAG_TABBARHEIGHT);
			String enableAppHostBar = attributes.getValue(TAG_ENABLEAPPHOSTBAR);
			
			
			Log.i("ConfigHelper", "parseAllApp" 
					+ ", rows = " + rows
					+ ", columns = " + columns
					+ ", indiHeight" + indiHeight
					+ ", effectType = " + effectType
					+ ", loopSupport = " + loopSupport
					+ ", bgColor = " + bgColor
					+ ", tabBarHeight = " + tabBarHeight
					+ ", enableAppHostBar = " + enableAppHostBar
					);

			if (!TextUtils.isEmpty(rows)) {
				try {
					int cY = Integer.parseInt(rows);
					Config.AllappConfig.sCellCountY = cY;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(columns)) {
				try {
					int cX = Integer.parseInt(columns);
					Config.AllappConfig.sCellCountX = cX;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(indiHeight)) {
				try {
					int iHeight = Integer.parseInt(indiHeight);
					iHeight = (int)(iHeight * DisplayUtil.getDensity());
					Config.AllappConfig.sIndicatorHeight = iHeight;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Scaled like indicatorHeight: 25 at density 1.5 gives 37.5, truncated to 37.
			if (!TextUtils.isEmpty(tabBarHeight)) {
				try {
					
					int value = Integer.parseInt(tabBarHeight);
					value = (int)(value * DisplayUtil.getDensity());
					Config.AllappConfig.sTabBarHeight = value;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Becomes the fallback for Settings.getAllAppEffect.
			if(!TextUtils.isEmpty(effectType)){
				try {
					int type = Integer.parseInt(effectType);
					Config.AllappConfig.sDefaultEffectType = type;
		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(!TextUtils.isEmpty(loopSupport)){
				try{
					boolean bValue = Boolean.parseBoolean(loopSupport);
					Config.AllappConfig.sLoopSupport = bValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same hex-to-int conversion as textColor: 80000000 becomes 2147483648 and then
			// Integer.MIN_VALUE after the cast.
			if(!TextUtils.isEmpty(bgColor)){
				try{
					long longValue = Long.parseLong(bgColor, 16);
					Config.AllappConfig.sBackgroundColor = (int)longValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(!TextUtils.isEmpty(enableAppHostBar)){
				try{
					boolean bValue = Boolean.parseBoolean(enableAppHostBar);
					Config.AllappConfig.sEnableAppHostBar = bValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
}
