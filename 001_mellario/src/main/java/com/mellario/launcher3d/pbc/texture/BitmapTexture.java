/*
 * Wraps an Android Bitmap as a libGDX texture with linear filtering, uploading it through
 * BitmapTextureData and optionally recycling the bitmap when the texture is disposed.
 */
package com.mellario.launcher3d.pbc.texture;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Texture;

public class BitmapTexture extends Texture {
    
    private boolean mNeedRelease = false;
    private Bitmap mBitmap;

    /**
     * With needRelease true the texture owns the bitmap and recycles it in dispose; otherwise the
     * caller keeps it.
     */
    public BitmapTexture(Bitmap data, boolean needRelease) {
        
        this(data);
        if(needRelease){
        	mNeedRelease = needRelease;
        	this.mBitmap = data;
        }
    }

    public BitmapTexture(Bitmap data) {
        super(new BitmapTextureData(data));
        setFilter(TextureFilter.Linear, TextureFilter.Linear);
    }
    
    @Override
	public void dispose() {
		super.dispose();
		if(mNeedRelease && mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

    public boolean isDisposed() {
        return getTextureObjectHandle() == 0;
    }

}
