/*
 * Adds child gaps and per-axis child count limits to the base settings, all starting at zero.
 */
package com.mellario.view.config;

/**
 * 
 * @Description  ViewGroup3D的配置类 
 */
public class ViewGroup3DConfiguration extends BaseConfiguration {
	
	/**
	 * 添加子控件间隙
	 */
	public int gapX;
	public int gapY;
	
	//X，Y轴子控件数量限制
	public int countX;
	public int countY;
}
