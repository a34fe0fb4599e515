/*
 * Paged group that turns the show and hide requests of ActionInterface into tweens:
 * showWithAnimation and hideWithAnimation ask getTween for a type, getTween asks the subclass
 * factory, and a non-null result is handed to startTween. Subclasses supply only createShowTween
 * and createHideTween, and a null return means nothing is started.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;

/**
 * 抽象的动画组件基础类 <br>
 * 
 * 统一处理显示和隐藏动画的调用，子类只需提供自己的动画效果
 * 
 */
abstract class AbstractGroupBase3D extends AbstractGroup3D implements
		ActionInterface {

	/** 动画类型：隐藏 */
	protected static final int TWEEN_TYPE_HIDE = 0;
	/** 动画类型：显示 */
	protected static final int TWEEN_TYPE_SHOW = 1;


	/**
	 * Static, so every instance of this class and its subclasses shares one duration and one
	 * delay.
	 */
	protected static float mAnimationDuration = 0.5f;
	protected static float mAnimationDelay = 0.05f;
	public AbstractGroupBase3D(String name) {
		super(name);
	}
	
	public AbstractGroupBase3D(String name, float width, float height) {
		super(name);
		setSize(width, height);
	}

	/**
	 * Calls clearTween before storing the factory result in mCurrentTween; an unknown type calls
	 * neither factory and returns whatever mCurrentTween then holds.
	 */
	protected BaseTween<?> getTween(final int type) {
		clearTween();
		switch (type) {
		case TWEEN_TYPE_HIDE:
			mCurrentTween = createHideTween();
			break;
		case TWEEN_TYPE_SHOW:
			mCurrentTween = createShowTween();
			break;
		default:
			break;
		}
		return mCurrentTween;
	}



	/**
	 * 父类已经对该方法进行重载了，子类不需要再重载
	 */
	@Override
	public final void showWithAnimation() {
		BaseTween<?> tween = getTween(TWEEN_TYPE_SHOW);
		if (tween != null) {
			startTween(tween);
		}

	}

	/**
	 * 父类已经对该方法进行重载了，子类不需要再重载
	 */
	@Override
	public final void hideWithAnimation() {
		BaseTween<?> tween = getTween(TWEEN_TYPE_HIDE);
		if (tween != null) {
			startTween(tween);
		}
	}

	/**
	 * 清除当前动画
	 */
	@Override
	public void reset() {
		clearTween();
	}
	


	/**
	 * 获取隐藏动画
	 * </p>
	 * 
	 * @return 动画动画
	 */
	protected abstract Tween createHideTween();

	/**
	 * 获取显示动画
	 * </p>
	 * 
	 * @return 动画动画
	 */
	protected abstract Tween createShowTween();
}
