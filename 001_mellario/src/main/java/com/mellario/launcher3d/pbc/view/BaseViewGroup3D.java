/*
 * Applies the same padding, gravity and pressed-background scheme to a ViewGroup3D. The
 * configuration is stored and applied during construction. A touch down switches draw to draw2,
 * which paints the press nine-patch, then the group's own content and its children, before
 * restoring the batch color. Unlike the single-view base, updateLayout only recomputes paddings
 * and keeps no oversize flag.
 */
package com.mellario.launcher3d.pbc.view;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.view.TouchEvent;
import com.mellario.view.ViewGroup3D;
import com.mellario.view.config.ViewGroup3DConfiguration;

/**
 * ViewGroup3D基类
 * 实现了padding接口,处理了padding,layout,draw等基本操作
 */
public class BaseViewGroup3D extends ViewGroup3D {
    /**
     * Configuration given at construction. When null, the inherited padding and gravity stay in
     * place.
     */
    protected ViewGroup3DConfiguration mConfig;
    /**
     * Pressed-state nine-patch, covering the group's full bounds. When null, nothing is drawn
     * behind the children.
     */
    private NinePatch mPressNp;
    /**
     * Batch color saved by applyColor2 and restored by resetColor2 within one draw2 call.
     */
    private float mTmpColor;
    /**
     * True between a touch down and the next up or cancel.
     */
    private boolean mDrawPressBackground = false;

    protected BaseViewGroup3D(String name, float width, float height, ViewGroup3DConfiguration config) {
        super(name, width, height);
        initilize(config);
    }

    protected BaseViewGroup3D(String name, ViewGroup3DConfiguration config) {
        super(name);
        initilize(config);
    }

    /**
     * Subclass overrides of applyConfig run here, before the subclass's field initializers.
     */
    private void initilize(ViewGroup3DConfiguration config) {
        mConfig = config;
        applyConfig();
    }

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
     * Disposing the Texture frees it for every region that shares it. The region reference is
     * nulled, so updateLayout becomes a no-op.
     */
    protected void disposeTextureRegion() {
        if (mTextureRegion != null && mTextureRegion.getTexture() != null) {
            mTextureRegion.getTexture().dispose();
            mTextureRegion.setTexture(null);
            mTextureRegion = null;
        }
    }

    /**
     * Vertical spare space is split evenly and horizontal placement follows gravity. Example: a
     * 200x100 group with a 50x50 region gives top = bottom = 25, and left = 75 when centred or 150
     * for RIGHT. Right padding keeps its previous value.
     */
    protected void updateLayout() {
        if (mTextureRegion != null) {
            float tW = mTextureRegion.getRegionWidth();
            float tH = mTextureRegion.getRegionHeight();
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
            // Unlisted gravities centre, the same as CENTER.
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
     * Parameters run top, left, right, bottom.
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
     * The flag changes before invalidate and before the base class sees the event. Moves leave the
     * pressed state as it was.
     */
    @Override
    protected void addTouchEvent(TouchEvent ev) {
        // 0: down, 3: cancel, 1: up
        if(ev.getAction() == TouchEvent.ACTION_DOWN) {
            mDrawPressBackground = true;
        } else if(ev.getAction() == TouchEvent.ACTION_CANCEL || ev.getAction() == TouchEvent.ACTION_UP) {
            mDrawPressBackground = false;    
        }
        invalidate();
        super.addTouchEvent(ev);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha, boolean t) {
        if(mDrawPressBackground) {
            draw2(batch, parentAlpha, t);
        } else {
            super.draw(batch, parentAlpha, t);
        }
    }
    
    /**
     * Returns without drawing when either alpha is zero. The children are drawn through
     * dispatchDraw after the press background, so they appear on top of it.
     */
    public void draw2(SpriteBatch batch, float parentAlpha, boolean t) {
        if (parentAlpha == 0 || getColor().a == 0) return;
        
        // Transform is on if the caller requests it or this group has it enabled.
        boolean transform = t || isTransformEnable();
        applyColor2(batch, parentAlpha);
        drawBackGround2(batch, parentAlpha, transform);
        onDraw(batch, parentAlpha, transform);
        dispatchDraw(batch, parentAlpha, transform);
        resetColor2(batch);
    }

    private void drawBackGround2(SpriteBatch batch, float parentAlpha, boolean t) {
        if(mPressNp != null) {
            mPressNp.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
    }
    
    /**
     * The tint is the group color scaled by the parent alpha in all four channels.
     */
    void applyColor2(SpriteBatch batch, float a) {
        mTmpColor = batch.getColor().toFloatBits();
        batch.setColor(getColor().r * a, getColor().g * a, getColor().b * a, getColor().a * a);
    }

    void resetColor2(SpriteBatch batch) {
        batch.setPackedColor(mTmpColor);
    }
}
