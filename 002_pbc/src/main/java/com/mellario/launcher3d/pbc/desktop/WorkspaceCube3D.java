/*
 * Wraps a CubeGroup child that is shown, drawn, scrolled and given touches only while the effect
 * type is 7. For any other type, drawing is skipped, touch events are consumed, and page callbacks
 * are ignored. The constructor sets the group's first visibility from Settings, but mEffectType
 * starts at 0, so the first check hides the group until onEffectTypeChanged(7) is called.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.desktop.effect3d.AbsCubeView;
import com.mellario.launcher3d.pbc.desktop.effect3d.CubeGroup;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.view.TouchEvent;

public class WorkspaceCube3D extends AbsCubeView {

	private int mEffectType = 0;
	private CubeGroup mCg ;
	
	public WorkspaceCube3D(String tag) {
		super(tag);
		mCg = new CubeGroup("cubegroup");
		super.addView(mCg);
		setTransformEnable(true);
		mCg.setTransformEnable(true);
		if(Settings.getDesktopEffect() == 7) {
			mCg.show();
		} else {
			mCg.hide();
		}
	}
	
	public void setCubleScale(float width, float height) {
		mCg.setScale(width, height);
	}
	
	public void onEffectTypeChanged(int effectType) {
		mEffectType = effectType;
	}

	/**
	 * Shows or hides the group as a side effect on every call, so each draw or event keeps the
	 * group's visibility in step with mEffectType.
	 */
	private boolean checkEffectType() {
		if(mEffectType == 7) {
			if(!mCg.isVisible()) mCg.show();
			return true;
		} else {
			mCg.hide();
			return false;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha,
			boolean isScissorEnabled) {
		if(checkEffectType()) {
			mCg.show();
			super.draw(batch, parentAlpha, isScissorEnabled);
		}
	}

	@Override
	public boolean dispatchTouchEvent(TouchEvent event) {
		if(!checkEffectType()) {
			// Returning true marks the event as handled, so touches stop here while the cube is
			// off.
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public void pageViewScroll(float scrollXRatio, float scrollYRatio,
			int currentPage, int pageCount) {
		if(checkEffectType()) {
			// Only the fractional part of each ratio is passed: 2.25 becomes 0.25, and -0.25 stays
			// -0.25 because the int cast truncates toward zero.
			mCg.pageViewScroll(scrollXRatio - (int)scrollXRatio, 
					scrollYRatio - (int)scrollYRatio, currentPage, pageCount);
		}
	}

	@Override
	public void onPageBeginMoving() {
		if(checkEffectType()) {
			mCg.onPageBeginMoving();
		}
	}

	@Override
	public void onPageEndMoving() {
		if(checkEffectType()) {
			mCg.onPageEndMoving();
		}
	}
}
