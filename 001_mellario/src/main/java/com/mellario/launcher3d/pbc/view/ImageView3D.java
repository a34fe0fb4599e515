/*
 * An image view that draws mTextureRegion either stretched to the view's bounds or at its natural
 * size offset by padding, depending on mLimitedDraw. Supplying an image through a constructor,
 * changing the image or changing the size each re-runs updateLayout.
 */
package com.mellario.launcher3d.pbc.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.view.config.View3DConfiguration;

public class ImageView3D extends BaseView3D
{

	public ImageView3D(String name, View3DConfiguration viewConfiguration)
	{
		super(name, viewConfiguration);
	}

	public ImageView3D(String name, float width, float height, View3DConfiguration viewConfiguration)
	{
		super(name, width, height, viewConfiguration);
	}

	public ImageView3D(String name, TextureRegion tr, View3DConfiguration viewConfiguration)
	{
		super(name, tr,viewConfiguration);
		updateLayout();	
	}
	
	public ImageView3D(String name, Texture texture, View3DConfiguration viewConfiguration)
	{
		super(name, texture,viewConfiguration);		
		updateLayout();	
	}
	
	/**
	 * The current region is disposed before it is replaced, so callers must not keep using the
	 * previous region afterwards.
	 */
	public void setImage(TextureRegion tr)
	{
		disposeTextureRegion();
		mTextureRegion = tr;
		updateLayout();
	}
	
	@Override
	protected void onSizeChanged(float w, float h, float oldw, float oldh)
	{
		updateLayout();
	}
	

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha,boolean t)
	{
		if (mTextureRegion != null)
		{
			if (mLimitedDraw)
			{
				// Stretched to fill the full bounds; padding is ignored in this mode.
				batch.draw(mTextureRegion, getX(), getY(), getWidth(), getHeight());
			}else
			{
				// Drawn at the region's own pixel size, shifted by the left and bottom padding.
				batch.draw(mTextureRegion, getX() + mPaddingLeft, getY() + mPaddingBottom);
			}
		}
	}
}
