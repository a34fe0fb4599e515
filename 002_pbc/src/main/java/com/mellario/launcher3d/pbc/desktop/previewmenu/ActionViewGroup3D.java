/*
 * View group that runs show and hide animations through one tween slot: showWithAnimation and
 * hideWithAnimation call getTween, which fills mCurrentTween from the subclass factory, and start
 * it when it is not null. When the running tween reports completion, onEvent clears the slot, and
 * reset clears it on demand. An optional Workspace3D reference is kept for subclasses.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.view.ViewGroup3D;

/**
 * 3d组件，做成抽象的目的，主要是对每一个组件增加动画，动画有两个，一个是显示，一个是隐藏。
 * 
 * @see #getTween(int)
 * @see #onEvent(int, BaseTween)
 * @see #startTween(BaseTween)
 * @see #showWithAnimation()
 * @see #hideWithAnimation()
 */
public abstract class ActionViewGroup3D extends ViewGroup3D implements
		ActionInterface {
	/** 动画类型：隐藏 */
	protected static final int TWEEN_TYPE_HIDE = 0;
	/** 动画类型：显示 */
	protected static final int TWEEN_TYPE_SHOW = 1;

	/**
	 * Static and mutable, so one value is shared by this class and all its subclasses; changing it
	 * from one instance changes it for every other.
	 */
	protected static float mAnimationDuration = 0.5f;

	protected static float mAnimationDelay = 0.0f;

	/** workspace的引用 */
	private Workspace3D mWorkspace;

	public ActionViewGroup3D(final String name) {
		super(name);
		initilize();
	}

	/**
	 * Only this constructor and the four-argument one set the workspace; the other two leave
	 * getWorkspace returning null.
	 */
	public ActionViewGroup3D(final String name, final Workspace3D workspace) {
		super(name);
		initilize();
		mWorkspace = workspace;
	}

	public ActionViewGroup3D(final String name, final float width,
			final float height) {
		super(name, width, height);
		initilize();
	}

	public ActionViewGroup3D(final String name, final float width,
			final float height, final Workspace3D workspace) {
		super(name, width, height);
		initilize();
		mWorkspace = workspace;
	}

	private void initilize() {

	}

	/**
	 * 获取主屏幕对象引用
	 * 
	 * @return Workspace3D
	 */
	protected Workspace3D getWorkspace() {
		return mWorkspace;
	}

	/**
	 * Each call runs clearTween before asking the matching factory, so the previous tween is
	 * dropped even when the new factory returns null; an unknown type calls neither factory.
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


	@Override
	public void onEvent(int type, BaseTween<?> source) {
		// Only the COMPLETE event clears the slot; every other callback type is ignored.
		if (type == TweenCallback.COMPLETE) {
			clearTween();
		}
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
	protected abstract BaseTween<?> createHideTween();

	/**
	 * 获取显示动画
	 * </p>
	 * 
	 * @return 动画动画
	 */
	protected abstract BaseTween<?> createShowTween();
}
