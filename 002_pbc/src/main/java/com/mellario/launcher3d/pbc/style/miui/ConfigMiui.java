/*
 * Fills the static Config sections with this style's layout values. init first writes hard-coded
 * and resource-based defaults, then loads overrides from an external file. It then picks a cell
 * text background and finishes with icon-scale detection and cell setup. The order matters,
 * because later steps read the values that earlier steps wrote.
 */
package com.mellario.launcher3d.pbc.style.miui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ConfigHelper;
import com.mellario.launcher3d.pbc.util.DisplayUtil;

public class ConfigMiui{

	private static void loadDefault(LauncherApplication app) {

		Resources res = app.getStyleResources();

		// 默认
		// CellConfig
		initCellConfig(Config.AllappConfig.sCellConfig, res);
		// Each section starts from the same text and shadow defaults; the section-specific
		// assignments below must come after these calls or they would be overwritten.
		initCellConfig(Config.DesktopConfig.sCellConfig, res);
		initCellConfig(Config.DockbarConfig.sCellConfig, res);
		initCellConfig(Config.PreviewConfig.sCellConfig, res);
		initCellConfig(Config.FolderConfig.sCellConfig, res);
		
		// AllappConfig
		if (Config.AllappConfig.sCellConfig.mTextLine == 1) {
			Config.AllappConfig.sPaddingTop = 0;
		} else {
			// The top padding scales the cell text size by the display density: a size of 13 at
			// density 2.0 gives 26 px. It is 0 when labels use a single line.
			Config.AllappConfig.sPaddingTop = Math.round(Config.AllappConfig.sCellConfig.mTextSize * DisplayUtil.getDensity());
		}
		Config.AllappConfig.sPaddingBottom = res.getDimensionPixelSize(R.dimen.apphost_applist_bottom);
		Config.AllappConfig.sIndicatorHeight = res.getDrawable(R.drawable.pageindicator).getIntrinsicHeight();
		Config.AllappConfig.sTabBarHeight = res.getDimensionPixelSize(R.dimen.apphost_appbar_height);
		
		// DockbarConfig
		Config.DockbarConfig.sCellCountX = 5;
		Config.DockbarConfig.sCellCountY = 1;
		Config.DockbarConfig.sCellAllAppIndex = 4;

		// PreviewConfig
		int previewContentHeight = res.getDimensionPixelSize(R.dimen.host_main_content_height);
		// Reserves one and a half indicator heights, truncated to an int: a 10 px indicator
		// reserves 15 px, so a 400 px content area leaves 385 px for previews.
		int indicatorHeight = (int) (Config.AllappConfig.sIndicatorHeight * 1.5);
		Config.PreviewConfig.sCellCountX = 4;
		Config.PreviewConfig.sPreviewHeight = previewContentHeight - indicatorHeight;
		// These smaller icons and single-line, padding-free labels override what initCellConfig
		// just set for previews.
		Config.PreviewConfig.sCellConfig.mIconScale = 0.7f;
		Config.PreviewConfig.sCellConfig.mTextSize = 12;
		Config.PreviewConfig.sCellConfig.mTextLine = 1;
		Config.PreviewConfig.sCellConfig.mTextPadding = 0;
		Config.PreviewConfig.sCellConfig.mTextLinePadding = 0;
		Config.PreviewConfig.sCellConfig.mIconTextPadding = 0;

		// 主题预览
		Config.ThemeMenuConfig.sCellCountX = 3;
		// The theme menu shares the preview's reduced height but uses three columns.
		Config.ThemeMenuConfig.sThemeHeight = previewContentHeight - indicatorHeight;
		Config.ThemeMenuConfig.sCellConfig.mIconScale = 0.7f;
		Config.ThemeMenuConfig.sCellConfig.mTextSize = 12;
		Config.ThemeMenuConfig.sCellConfig.mTextLine = 1;
		Config.ThemeMenuConfig.sCellConfig.mTextPadding = 0;
		Config.ThemeMenuConfig.sCellConfig.mTextLinePadding = 0;
		Config.ThemeMenuConfig.sCellConfig.mIconTextPadding = 0;
		
		// DesktopConfig
		Config.DesktopConfig.sTopPadding = DisplayUtil.getStatusbarHeight();
		Config.DesktopConfig.sIndicatorHeight = res.getDrawable(R.drawable.pageindicator).getIntrinsicHeight();
		Config.DesktopConfig.sDragBorderWith = res.getDimensionPixelSize(R.dimen.drag_border_width);
		Config.DesktopConfig.sDefaultEffectType = 0;
		Config.AllappConfig.sDefaultEffectType = 0;
		Config.DesktopConfig.sDefaultScreens = res.getInteger(R.integer.config_desktopScreens);
		Config.DesktopConfig.sDefaultHomeScreen = res.getInteger(R.integer.config_desktopHomeScreen);
		Config.DesktopConfig.sHomeScreenIconEnable = false;
		Config.DesktopConfig.sVerticalMenu = false;
		Config.DesktopConfig.sBindAppStartScreen = 1;
		Config.DesktopConfig.sLeftPadding = res.getDimensionPixelSize(R.dimen.cell_layout_leftpadding);
		Config.DesktopConfig.sRightPadding= res.getDimensionPixelSize(R.dimen.cell_layout_rightpadding);
		Config.DesktopConfig.sEditingScreenLeftPadding = res.getDimensionPixelSize(R.dimen.editingscreenbgleftpadding);
		Config.DesktopConfig.sEditingScreenRightPadding = res.getDimensionPixelSize(R.dimen.editingscreenbgrightpadding);
		Config.DesktopConfig.sEditingScreenTopPadding = res.getDimensionPixelSize(R.dimen.editingscreenbgtoppadding);
		Config.DesktopConfig.sEditingScreenBottomPadding = res.getDimensionPixelSize(R.dimen.editingscreenbgbottompadding);
		// The desktop icon size follows the pixel width of the icon background drawable, so icons
		// fit that frame.
		Config.DesktopConfig.sCellConfig.mIconSize = res.getDrawable(R.drawable.icon_background).getIntrinsicWidth();
		
		//FolderConfig
		Config.FolderConfig.sMaxCellCountX = 3;
		Config.FolderConfig.sFolderTitlefontsize = res.getDimensionPixelSize(R.dimen.folder_title_font);
		Config.FolderConfig.sFolderTitleHeight = res.getDimensionPixelSize(R.dimen.folder_title_height);
		Config.FolderConfig.sFolderTitleBottom = res.getDimensionPixelOffset(R.dimen.folder_title_bottom);
		Config.FolderConfig.sFolderTitleColor = Color.WHITE;
		Config.FolderConfig.sFolderIconAminDuration = 0.2f;
		Config.FolderConfig.sFolderScrollBarWidth = res.getDimensionPixelSize(R.dimen.folder_scroll_bar_width);
		Config.FolderConfig.sFolderScrollBarBGWidth = res.getDimensionPixelSize(R.dimen.folder_scroll_bar_bg_width);
		Config.FolderConfig.sFolderScrollBarColor = 0xff5f5f5f;
		Config.FolderConfig.sFolderIconAminStartDurationBase = 0.2f;
		Config.FolderConfig.sFolderTimeSpace = 0.05f;
		Config.FolderConfig.sFolderAddButton = false;
		Config.FolderConfig.sFolderIconType = 4;
		// With a base of 1, getFraction returns the fraction resource unchanged.
		Config.FolderConfig.SIconScaleFactor = res.getFraction(R.fraction.folderIcon_appIconScaleFactor, 1, 1);
		Config.FolderConfig.sFolderWightScaleFactor = res.getFraction(R.fraction.folderwightscalefactor, 1, 1);
	}

	/**
	 * This must run after the style resources are available, because every default is read from
	 * them.
	 */
	public static void init(LauncherApplication app) {
		ConfigMiui.loadDefault(app);

		// 自定义
		ConfigHelper.loadConfigFromFile("/system/launcher/miuiconfig.xml");

		// This stays null unless the configuration asks for a text background, and that null is
		// passed on to initCellInfo.
		Drawable textBg = null;
		if (Config.haveCellTextBg()) {
			Resources res = app.getStyleResources();
			textBg = res.getDrawable(R.drawable.title_bg);
		}

		// Icon scale is detected from the real screen size, after the file overrides are loaded.
		Config.autoDetectIconScale(DisplayUtil.getScreenWidthReal(), DisplayUtil.getScreenHeightReal());
		Config.initCellInfo(textBg);
	}

	/**
	 * Sets the label defaults shared by every section: 13-size white single-line text with a
	 * marquee, no background, not bold, and a shadow whose radius, offsets and color come from
	 * style resources.
	 */
	private static void initCellConfig(Config.CellConfig cc, Resources res) {
		cc.mTextSize = 13;
		cc.mTextLine = 1;
		cc.mTextPadding = 0;
		cc.mTextLinePadding = 2;
		cc.mIconTextPadding = 2;
		cc.mTypeface = Typeface.DEFAULT;
		cc.mTextBg = false;
		cc.mEllipsize = TextUtils.TruncateAt.MARQUEE;
		cc.mTextColor = Color.WHITE;
		cc.mTextBold = false;
		cc.mShadowRadius = res.getDimension(R.dimen.app_text_shadow_radius);
		cc.mShadowDx = res.getDimension(R.dimen.app_text_shadow_dx);
		cc.mShadowDy = res.getDimension(R.dimen.app_text_shadow_dy);
		cc.mShadowColor = res.getColor(R.color.app_text_shadow_color);
	}
}
