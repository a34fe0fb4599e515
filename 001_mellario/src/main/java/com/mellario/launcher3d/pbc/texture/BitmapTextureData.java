/*
 * Feeds a Bitmap to libGDX as custom texture data: libGDX calls consumeCustomData, which uploads
 * the bitmap with GLUtils, and the reported width and height drop to zero once the bitmap is
 * recycled.
 */
package com.mellario.launcher3d.pbc.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

class BitmapTextureData implements TextureData {

    private final Bitmap mBitmap;

    public BitmapTextureData(Bitmap data) {
        mBitmap = data;
    }

    private boolean isRecycled() {
        return mBitmap == null || mBitmap.isRecycled();
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Custom;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Pixmap consumePixmap() {
        return null;
    }

    @Override
    public boolean disposePixmap() {
        return false;
    }

    /**
     * The target argument is ignored; the bitmap always goes to GL_TEXTURE_2D at mip level 0, and
     * a recycled bitmap uploads nothing.
     */
    @Override
    public void consumeCustomData(int target) {
        if(!isRecycled()){
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    @Override
    public Pixmap.Format getFormat() {
        return null;
    }

    @Override
    public boolean useMipMaps() {
        return false;
    }

    @Override
    public boolean isManaged() {
        // Reported as managed, so libGDX may call consumeCustomData again on a context reload,
        // which needs the bitmap still unrecycled.
        return true;
    }

    @Override
    public int getWidth() {
        return isRecycled()==true ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
    	return isRecycled()==true ? 0 : mBitmap.getHeight();
    }

}
