/*
 * Hosts the main page of the preview menu: a tab bar and a content area, both sized and filled
 * from Config.MAIN. Tab clicks arrive as control codes through onCtrlEvent and are handed to the
 * content, which switches what it shows. init and reset pass a focus index to both children. Theme
 * and app-list changes go only to the content, and no show or hide tween is supplied.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.content.Intent;

import aurelienribon.tweenengine.BaseTween;

import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatasConstant;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.view.View3D;

import java.util.ArrayList;

/**
 * 预览菜单中的主菜单
 */
class HostMain3D extends ActionViewGroup3D implements ThemeInterface{
	private HostMainBar3D mBar;
	private HostMainContent3D mContent; 
	private int mNum = 1;
	static final int MSG_MAIN_DEFAULT = 100000;
	/**
	 * Bar clicks send this base plus the tab's 1-based index, so the second tab sends 110002.
	 */
	static final int MSG_MAIN_SHOW_DEFAULT = 110000;// 按钮消息基数，加上按钮序号
	static final int MSG_MAIN_SHOW_1 = 110001;
	static final int MSG_MAIN_SHOW_2 = 110002;
	static final int MSG_MAIN_SHOW_3 = 110003;
	static final int MSG_MAIN_SHOW_4 = 110004;
	static final int MSG_MAIN_SHOW_5 = 110005;
    
	public HostMain3D(String name, float width, float height) {
		super(name, width, height);
		initilize();
	}
	
	private void initilize(){
		float w = this.getWidth();
		float barHeight = Config.MAIN.loadMainBarHeight();
		float contentHeight = ContentDatasConstant.getContentHeight();
		mNum = Config.MAIN.loadMainBarTitles().length;
		mBar = new HostMainBar3D("main.bar", w, barHeight);
		// The bar's y equals the content height, which places it just past the content area; the
		// content keeps its default position.
		mBar.setPosition(this.getX(), contentHeight);
		mBar.initilize(Config.MAIN.loadMainBarTitles());
		addView(mBar);
		// 初始化content view
		mContent = new HostMainContent3D("main.content", w, contentHeight);
		mContent.initilize(Config.MAIN.loadMainContentDatas());
		addView(mContent);
		
	}
	/**
	 * defaultFocus is the 1-based tab index the bar highlights, and the content receives the same
	 * value.
	 */
	public void init(int defaultFocus){
		mBar.init(defaultFocus);
		mContent.init(defaultFocus);
	}

	
	
	@Override
	public void reset() {
		// The bar resets with index -1, which matches no tab and clears every highlight.
		mBar.reset();
		mContent.reset();
	}
	
	@Override
	public boolean onCtrlEvent(View3D target, int code) {
		// Returns true for the five tab codes. Any other code, including one from a sixth or later
		// tab, is decided by the superclass.
		boolean ret = true;
		switch(code){
		case MSG_MAIN_SHOW_1:
		case MSG_MAIN_SHOW_2:
		case MSG_MAIN_SHOW_3:
		case MSG_MAIN_SHOW_4:
		case MSG_MAIN_SHOW_5:
			// The target is dropped; the content needs only the code to know which tab was chosen.
			mContent.onCtrlEvent(null,code);
			break;

		default:
			ret = super.onCtrlEvent(target, code);
			break;
		}
		return ret;
	}
	
	
	@Override
	protected BaseTween<?> createShowTween() {
		return null;
	}
	
	@Override
	protected BaseTween<?> createHideTween() {
		return null;
	}

	public void onThemeChanged(String prefix, IconCache icache) {
		mContent.onThemeChanged(prefix, icache);
	}

	public void bindItemsAdded(ArrayList<ApplicationInfo> shortcuts) {
		mContent.bindItemsAdded(shortcuts);
		
	}

	public void bindAppsRemoved(ArrayList<String> packageNames,boolean permanent) {
		mContent.bindAppsRemoved(packageNames, permanent);
		
	}

	public void bindAppsUpdated(ArrayList<ApplicationInfo> appsToUpdate) {
		mContent.bindAppsUpdated(appsToUpdate);
		
	}

	public void bindThemeAdded(Intent intent) {
		mContent.bindThemeAdded(intent);
		
	}

	public void bindThemeRemoved(String themeid) {
		mContent.bindThemeRemoved(themeid);
		
	}

	public void bindThemeChanged(Intent intent) {
		mContent.bindThemeChanged(intent);
	}
	

}
