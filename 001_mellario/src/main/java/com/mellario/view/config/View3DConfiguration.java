/*
 * Adds text content, colour and size to the base settings, with text content starting non-null.
 */
package com.mellario.view.config;

/**
 * 
 * @Description  View3D配置类
 */
public class View3DConfiguration extends BaseConfiguration {
	
	public String textContent;
	public int textColor;
	public int textSize;
	
	public View3DConfiguration() {
		textContent = "";
	}

}
