/*
 * Shared layout defaults for view configurations: four public padding values and a child gravity
 * that the constructor sets to CENTER.
 */
package com.mellario.view.config;

/**
 * 
 * @Description  View3D基本参数配置，由于View3D的参数初始化过多，引入配置类(Configuration)用于赋初值
 * 				 继承该类的子类可以定义特定的配置项
 */
public abstract class BaseConfiguration {
	
	public enum Gravity{
		LEFT,
		RIGHT,
		CENTER;
	}
	
	/**
	 * 内边距
	 */
	public int top;
	public int left;
	public int right;
	public int bottom;
	
	/**
	 * 子控件排列方式
	 */
	public Gravity gravity;
	
	public BaseConfiguration() {
		gravity = Gravity.CENTER;
	}
}
