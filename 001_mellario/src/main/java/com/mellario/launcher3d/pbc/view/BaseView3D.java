/*
 * Extends View3D with padding and gravity read from a configuration, texture-centred layout, and a
 * pressed-state drawing path. Each constructor hands the configuration to initilize, which stores
 * it and then calls applyConfig. addTouchEvent sets mDrawPressBackground on a down and clears it
 * on an up or cancel. While it is set, draw routes to draw2, which paints the press nine-patch
 * under the normal content. applyColor2 and resetColor2 share mTmpColor so the batch tint is
 * restored afterwards.
 */
package com.mellario.launcher3d.pbc.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.config.View3DConfiguration;

/**
 * View3D基类
 * 实现了padding接口,处理了padding,layout,draw等基本操作
 */
public class BaseView3D extends View3D {
    /**
     * Configuration given at construction. It may be null, in which case applyConfig leaves the
     * inherited padding and gravity unchanged.
     */
    protected View3DConfiguration mConfig;
    /**
     * Set by updateLayout when the texture region is wider or taller than the view. Nothing in
     * this class sets it back to false.
     */
    protected boolean mLimitedDraw = false;
    /**
     * Nine-patch stretched over the whole view bounds while pressed. When null, draw2 draws no
     * background.
     */
    private NinePatch mPressNp;
    /**
     * Packed batch color saved by applyColor2 for resetColor2. It is meaningful only between those
     * two calls.
     */
    private float mTmpColor;
    /**
     * True from a touch down until the next up or cancel. It makes draw use draw2 instead of the
     * inherited draw.
     */
    private boolean mDrawPressBackground = false;

    protected BaseView3D(String name, float width, float height, View3DConfiguration config) {
        super(name, width, height);
        initilize(config);
    }

    protected BaseView3D(String name, Texture texture, View3DConfiguration config) {
        super(name, texture);
        initilize(config);
    }

    protected BaseView3D(String name, TextureRegion tr, View3DConfiguration config) {
        super(name, tr);
        initilize(config);
    }

    protected BaseView3D(String name, View3DConfiguration config) {
        super(name);
        initilize(config);
    }

    /**
     * Every constructor goes through here, so the config is stored before applyConfig reads it. A
     * subclass override of applyConfig runs at this point, before the subclass's own field
     * initializers.
     */
    private void initilize(View3DConfiguration config) {
        mConfig = config;
        applyConfig();
    }

    /**
     * Padding setters called later overwrite the values copied here.
     */
    protected void applyConfig() {
        if (mConfig != null) {
            mPaddingTop = mConfig.top;
            mPaddingLeft = mConfig.left;
            mPaddingRight = mConfig.right;
            mPaddingBottom = mConfig.bottom;

            mGravity = mConfig.gravity;

        }
    }

    /**
     * Disposes the whole underlying texture, not just the region. Any other region on the same
     * texture becomes unusable. Afterwards mTextureRegion is null, so updateLayout does nothing.
     */
    protected void disposeTextureRegion() {
        if (mTextureRegion != null && mTextureRegion.getTexture() != null) {
            mTextureRegion.getTexture().dispose();
            mTextureRegion.setTexture(null);
            mTextureRegion = null;
        }
    }

    /**
     * Example: a 100x80 view with a 60x40 region gives top = bottom = 20, and left = 0 for LEFT,
     * 40 for RIGHT, 20 otherwise. Right padding is not touched. When the region is larger than the
     * view, the spare space and the paddings go negative.
     */
    protected void updateLayout() {
        if (mTextureRegion != null) {
            float tW = mTextureRegion.getRegionWidth();
            float tH = mTextureRegion.getRegionHeight();
            if (tW > getWidth() || tH > getHeight()) {
                mLimitedDraw = true;
            }
            // The int cast truncates, so a spare height of 41 gives 20 on each side.
            mPaddingTop = mPaddingBottom = (int) ((getHeight() - tH) / 2);

            switch (mGravity) {
            case LEFT:
                mPaddingLeft = 0;
                break;
            case RIGHT:
                mPaddingLeft = (int) (getWidth() - tW);
                break;
            case CENTER:
                mPaddingLeft = (int) ((getWidth() - tW) / 2);
                break;
            // Any gravity other than LEFT or RIGHT centres horizontally, the same as CENTER.
            default:
                mPaddingLeft = (int) ((getWidth() - tW) / 2);
                break;
            }
        }
    }

    public void setPaddingTop(int top) {
        mPaddingTop = top;
    }

    public void setPaddingLeft(int left) {
        mPaddingLeft = left;
    }

    public void setPaddingRight(int right) {
        mPaddingRight = right;
    }

    public void setPaddingBottom(int bottom) {
        mPaddingBottom = bottom;
    }

    /**
     * Argument order is top, left, right, bottom.
     */
    public void setPaddings(int top, int left, int right, int bottom) {
        mPaddingTop = top;
        mPaddingLeft = left;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setPressBackground(NinePatch pressNp) {
        mPressNp = pressNp;
    }

    /**
     * The pressed state is updated before invalidate, so the requested redraw sees it. Other
     * actions, such as moves, leave the state unchanged.
     */
    @Override
    protected void addTouchEvent(TouchEvent ev) {
        // 0: down, 3: cancel, 1: up
        if (ev.getAction() == TouchEvent.ACTION_DOWN) {
            mDrawPressBackground = true;
        } else if (ev.getAction() == TouchEvent.ACTION_CANCEL || ev.getAction() == TouchEvent.ACTION_UP) {
            mDrawPressBackground = false;
        }
        invalidate();
        super.addTouchEvent(ev);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha, boolean t) {
        if (mDrawPressBackground) {
            draw2(batch, parentAlpha, t);
        } else {
            super.draw(batch, parentAlpha, t);
        }
    }

    /**
     * Order matters: the tint goes on first, then the background, own content and children. The
     * saved batch color is restored last so later draws are not tinted.
     */
    public void draw2(SpriteBatch batch, float parentAlpha, boolean t) {
        if (parentAlpha == 0 || getColor().a == 0)
            return;

        boolean transform = t || isTransformEnable();
        applyColor2(batch, parentAlpha);
        drawBackGround2(batch, parentAlpha, transform);
        onDraw(batch, parentAlpha, transform);
        dispatchDraw(batch, parentAlpha, transform);
        resetColor2(batch);
    }

    private void drawBackGround2(SpriteBatch batch, float parentAlpha, boolean t) {
        if (mPressNp != null) {
            mPressNp.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
    }

    /**
     * Every channel, rgb included, is multiplied by the alpha. Example: white (1,1,1,1) at alpha
     * 0.5 becomes (0.5,0.5,0.5,0.5).
     */
    void applyColor2(SpriteBatch batch, float a) {
        mTmpColor = batch.getColor().toFloatBits();
        batch.setColor(getColor().r * a, getColor().g * a, getColor().b * a, getColor().a * a);
    }

    void resetColor2(SpriteBatch batch) {
        batch.setPackedColor(mTmpColor);
    }
}
