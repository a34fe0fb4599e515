package com.mellario.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.view.View3D;

public class TextureView3D extends View3D {

    /**
     * Scaling mode for {@link TextureView3D}.
     */
    public enum ScaleType {
        MATRIX      (0),
        FIT_XY      (1),
        FIT_START   (2),
        FIT_CENTER  (3),
        FIT_END     (4),
        /**
         * Center the source image in the view along both dimensions.
         */
        CENTER      (5),
        CENTER_CROP (6),
        CENTER_INSIDE (7);
		
		ScaleType(int ni) {
            nativeInt = ni;
        }
		
        final int nativeInt;
	}
	
	/**
	 * 图片显示方式
	 */
	private ScaleType mScaleType;
	
	
	public TextureView3D(String name, TextureRegion tr) {
		super(name, tr);
		initTextureView3D();
	}
	
	public TextureView3D(String name, float width, float height) {
		super(name, width, height);
		initTextureView3D();
	}
	
	/**
	 * 初始化TextureView3D
	 */
	private void initTextureView3D() {
		//图片显示默认方式使用中心显示
		mScaleType = ScaleType.CENTER;
	}
	
	/**
	 * The current region's texture is disposed before the swap, unless tr uses that same texture. If a region already exists it is
	 * refilled through setRegion, so tr itself is not kept; only when there is none is tr stored.
	 */
	public void setTextureRegion(TextureRegion tr) {
		if( mTextureRegion != null 
				&& mTextureRegion.getTexture() != null
				&& (tr == null || tr.getTexture() != mTextureRegion.getTexture()) ) {
			mTextureRegion.getTexture().dispose();
		}
		if( mTextureRegion != null ) {
			mTextureRegion.setRegion(tr);
		}
		else 
			mTextureRegion = tr;
	}
	
	/**
	 * A null texture is ignored, so the current region and its texture stay as they are.
	 */
	public void setTexture(Texture texture) {
		if ( texture != null ) {
			setTextureRegion(new TextureRegion(texture));
		}
	}
	
	public TextureRegion getTextureRegion() {
		return mTextureRegion;
	}
	
	/**
	 * Null is rejected, and invalidate runs only when the type actually changes.
	 */
	public void setScaleType(ScaleType scaleType) {
		if (scaleType == null) {
            throw new NullPointerException();
        }
		
		if (mScaleType != scaleType) {
			mScaleType = scaleType;
			invalidate();
		}
	}
	
	public ScaleType getScaleType() {
		return mScaleType;
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean transformed ) {
		if( mTextureRegion != null ) {
			if( mScaleType == ScaleType.CENTER ) {
				// 直接中心显示
				final int trWidth = mTextureRegion.getRegionWidth();
				final int trHeight = mTextureRegion.getRegionHeight();
				// The region is drawn at its own pixel size, centred in the view. For example,
				// with width 100 and region width 60, left = getX() + 20.
				final float left = getX() + (getWidth() - trWidth) / 2f;
				final float bottom = getY() + (getHeight() - trHeight) / 2f;
				batch.draw(mTextureRegion, left, bottom);
			}
		}
	}
}
