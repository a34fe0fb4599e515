/*
 * A text view that renders its text into an Android Bitmap through BaseTextUtil, wraps it in a
 * BitmapTexture and draws it at the padded position. Both constructors build the bitmap from the
 * configuration's text, color and size at the view's current size. The text, size, color and
 * typeface fields have plain accessors, and setting them does not rebuild the texture.
 */
package com.mellario.launcher3d.pbc.view;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.BaseTextUtil;
import com.mellario.view.config.View3DConfiguration;

public class TextView3D extends BaseView3D
{
	protected String mText = "";

	protected int mTextSize;

	protected int mTextColor;

	protected Typeface mTypeface = Typeface.DEFAULT;

	public TextView3D(String name, float width, float height, View3DConfiguration viewConfiguration)
	{
		super(name, width, height, viewConfiguration);
		initilize();
	}
	public TextView3D(String name, View3DConfiguration viewConfiguration)
	{
		super(name,viewConfiguration);
		initilizeDefault();
	}
	
	@Override
	protected void applyConfig()
	{
		super.applyConfig();
		if(mConfig != null)
		{
			// Text, size and color are copied from the configuration, but mTypeface keeps its
			// DEFAULT value.
			mText = mConfig.textContent;
			mTextSize = mConfig.textSize;
			mTextColor = mConfig.textColor;
		}
	}
	
	@Override
	protected void onSizeChanged(float w, float h, float oldw, float oldh)
	{
		updateLayout();
	}

	/**
	 * Used by the constructor without explicit size, so the bitmap is built at whatever size the
	 * view has after the configuration is applied.
	 */
	private void initilizeDefault()
	{
		disposeTextureRegion();
		// Reads mConfig directly, so a configuration must be present; the view's float size is
		// truncated to int, and overlong text is cut at the end.
		Bitmap b = BaseTextUtil.createTextBitmap(mConfig.textContent,
				1, mConfig.textColor,
				mConfig.textSize, false, Typeface.DEFAULT, null,
				TextUtils.TruncateAt.END, 4, (int) getWidth(), (int) getHeight(), 0,
				0, 0, 0);
		// The previous region was disposed above, so each rebuild releases the old texture before
		// allocating a new one.
		mTextureRegion = new TextureRegion(new BitmapTexture(b, true));
		updateLayout();
	}
	
	private void initilize()
	{
		disposeTextureRegion();
		Bitmap b = BaseTextUtil.createTextBitmap(mConfig.textContent,
				1, mConfig.textColor,
				mConfig.textSize, false, Typeface.DEFAULT, null,
				TextUtils.TruncateAt.END, 4, (int) getWidth(), (int) getHeight(), 0,
				0, 0, 0);
		mTextureRegion = new TextureRegion(new BitmapTexture(b, true));
		updateLayout();
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha,boolean t)
	{
		if (mTextureRegion != null)
		{
			// The y offset uses the bottom padding (y-up coordinates).
			batch.draw(mTextureRegion, getX()  + mPaddingLeft, getY() + mPaddingBottom);
		}
	}

	public String getText()
	{
		return mText;
	}

	/**
	 * Stores the value only; the texture drawn by onDraw stays as built at construction.
	 */
	public void setText(String text)
	{
		this.mText = text;
	}

	public int getTextSize()
	{
		return mTextSize;
	}

	public void setTextSize(int textSize)
	{
		this.mTextSize = textSize;
	}

	public int getTextColor()
	{
		return mTextColor;
	}

	public void setTextColor(int textColor)
	{
		this.mTextColor = textColor;
	}

	public Typeface getTypeface()
	{
		return mTypeface;
	}

	public void setTypeface(Typeface typeface)
	{
		this.mTypeface = typeface;
	}
}
