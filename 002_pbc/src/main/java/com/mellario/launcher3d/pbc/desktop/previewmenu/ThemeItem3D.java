/*
 * Draws one theme entry as two full-size layers: the theme image, then a selection overlay added
 * after it. setThemeIcon wraps a bitmap in a texture and sets it as the image layer's background.
 * setSelect puts the cached selector graphic on the overlay or removes it.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.graphics.Bitmap;
import android.util.Log;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.PVMCache;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

public class ThemeItem3D extends ViewGroup3D {

    private View3D mThemeIcon;
    private View3D mSelectIcon;

    public ThemeItem3D(String name, float width, float height) {
        super(name, width, height);
        addThemeIcon();
        addSelectIcon();
    }

    private void addThemeIcon() {
        mThemeIcon = new ThemeItemView("theme");
        mThemeIcon.setSize(getWidth(), getHeight());
        addView(mThemeIcon);
    }

    private void addSelectIcon() {
        mSelectIcon = new View3D("select");
        mSelectIcon.setSize(getWidth(), getHeight());
        addView(mSelectIcon);
    }

    public void setSelect(boolean isSelect) {
        if (isSelect) {
            mSelectIcon.setBackground(PVMCache.loadPreviewThemeSelector());
        } else {
            // With a null background on the overlay, only the theme image remains visible.
            mSelectIcon.setBackground(null);
        }
    }

    public void setThemeIcon(Bitmap icon) {
        Texture t = new BitmapTexture(icon, true);
        // Zero borders on every side, so the whole bitmap stretches to the view's size as one
        // piece.
        NinePatch np = new NinePatch(t, 0, 0, 0, 0);
        mThemeIcon.setBackground(np);
    }

    private class ThemeItemView extends View3D {

        public ThemeItemView(String name) {
            super(name);
        }

        protected void drawBackGround(SpriteBatch batch, float parentAlpha, boolean clipped) {
            NinePatch bg = getBackground();
            Log.i("ThemeItem3D", "ThemeItemView drawBackGround paddingleft = " + mPaddingLeft + "padding right = "
                    + mPaddingRight + "padding top = " + mPaddingTop + "padding bottom = " + mPaddingBottom);
            if (bg != null) {
                // The background is inset by the padding on each side; for example, a view 100
                // wide with left and right padding of 5 is drawn 90 wide, starting at x + 5.
                bg.draw(batch, getX() + mPaddingLeft, getY() + mPaddingBottom, getWidth() - mPaddingRight
                        - mPaddingLeft, getHeight() - mPaddingBottom - mPaddingTop);
            }
        }
    }
}
