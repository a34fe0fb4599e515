/*
 * Draws a row of page-indicator icons from TextureRegions and animates focus moving from one icon
 * to another. IndicatorView decides which page has focus and calls onStartEffect when that
 * changes. onStartEffect resets a user value to 1 and tweens it down to the alpha factor. Each
 * frame, onDraw reads that value as the old focus icon's alpha, gives the new focus icon the
 * complementary alpha, and scales both linearly with their alpha. Subclasses supply icons through
 * addIndicator and pick the key for each slot in getType.
 */
package com.mellario.widget.page;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.view.View3D;

import java.util.HashMap;

/**
 * 基于TextureRegion的翻页指示图标 1.基类提供两种默认拉伸控制 2.类型的定义由继承类提供 a.getType 3.由{@link #mIndicators}提供所有的图片
 *
 */
public abstract class BaseIndicatorView extends IndicatorView {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_USER = 10;

    public static final float DEFALT_ALPHA = 0.5F;
    public static final float DEFALT_SCALE = 0.77F;
    public static final float DEFALT_GAP = 0.0F;
    public static final float DEFALT_DURATION = .2F;

    /**
     * Alpha of unfocused icons and the value the focus tween ends at; it must differ from 1,
     * because onDraw divides by 1 - mAlphaFactor.
     */
    private float mAlphaFactor = DEFALT_ALPHA;
    /**
     * Scale of unfocused icons relative to the size of the TYPE_NORMAL region.
     */
    private float mScaleFactor = DEFALT_SCALE;
    /**
     * Space between slots in pixels; onDraw sets it to 0 when the row does not fit.
     */
    private float mGap = DEFALT_GAP;
    private float mDuration = DEFALT_DURATION;

    /**
     * Icons keyed by the value getType returns; the TYPE_NORMAL entry must exist, because onDraw
     * takes every icon's base size from it.
     */
    private final HashMap<Integer, TextureRegion> mIndicators =
        new HashMap<Integer, TextureRegion>(2);

    public BaseIndicatorView(String name) {
        super(name);
    }

    /**
     * 增加一个指示图标
     * 
     * @param type 指示图标状态
     * @param tr indicator
     */
    public void addIndicator(int type, TextureRegion tr) {
        mIndicators.put(type, tr);
    }

    /**
     * 移除某个已经加载的指示图标
     * 
     * @param type 指示图标状态
     * @return 被移除的指示图标
     */
    public TextureRegion removeIndicator(int type) {
        return mIndicators.remove(type);
    }

    /**
     * 移除所有的指示图标
     */
    public void removeAllIndicators() {
        mIndicators.clear();
    }

    /**
     * 由于增加指示灯的变暗灯光后，可以把indicator当成是一个实体图层。
     * 则指示灯图层的alpha则可以认为是一个渐进的渐变图层的alpha， 大概范围应该是[0.2-0.4] 所以定义指示图标的透明值的范围
     * 
     * @param alphaFactor 一般为0.2~0.5之间
     */
    public void setAlphaFactor(float alphaFactor) {
        mAlphaFactor = alphaFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    /**
     * 设置指示灯的间隔
     * 
     * @param gap 负值意味着他们的覆盖
     */
    public void setIndicatorGap(float gap) {
        mGap = gap;
    }

    /**
     * 设置动画的时间
     * 
     * @param duration 单位:秒
     */
    public void setDuration(float duration) {
        mDuration = duration;
    }

    /*
     * 这里的透明是指从TYPE_NORMAL到切换到TYPE_USER当前透明为1,并渐渐过渡到mAlphaFactor
     * 然后TYPE_USER这个状态就会渐渐过渡到TYPE_NORMAL,透明渐渐变为1, 跟随手指的滑动会渐渐变为不透明，最后出现 点击效果
     */
    @Override
    protected void onDraw(SpriteBatch batch, float parentAlpha, boolean isTransform) {
        if (mIndicators.size() < 1) {
            return;
        }
        // Without a TYPE_NORMAL region nothing is drawn, even when other types are present.
        TextureRegion indicatorRegion = mIndicators.get(TYPE_NORMAL);
        if (null == indicatorRegion) {
            return;
        }
        float indicatorWidth = indicatorRegion.getRegionWidth();
        float indicatorHeight = indicatorRegion.getRegionHeight();
        // This is the width of one slot along the row, not a ratio.
        float slotWidth = indicatorWidth;
        int oldFocusPage = getOldFocusPage();
        int curPage = getFocusPage();
        int pageCount = getPageCount();
        /* 放不下时按控件宽度平均分配，并取消间隔 */
        float startX = (getWidth() - (indicatorWidth + mGap) * pageCount + mGap) / 2;
        // When the row fills or overflows the view, each slot gets width / pageCount and startX
        // becomes 0. The gap set to 0 here stays 0 in later frames until setIndicatorGap is called
        // again. Icons keep their own size and are centred in the narrower slot, so they may
        // overlap.
        if (startX <= 0) {
            slotWidth = getWidth() / pageCount;
            mGap = 0;
            startX = (getWidth() - (slotWidth + mGap) * pageCount + mGap) / 2;
        }
        /**
         * 有没有滑动标志
         */
        boolean scrolling = (oldFocusPage != curPage);
        // Current value of the tweened user slot: 1 right after a focus change, falling to
        // mAlphaFactor.
        float oldFocusAlpha = getUser(0);
        float scalefactorOld;
        float scalefactorNew;
        float indicatorWidthOld;
        float indicatorHeightOld;
        float indicatorWidthNew;
        float indicatorHeightNew;
        if (scrolling) {
            // 斜率
            float kfactor = (1 - mScaleFactor) / (1 - mAlphaFactor);
            float qfactor = (mScaleFactor - mAlphaFactor) / (1 - mAlphaFactor);
            // 旧指示图标
            scalefactorOld = kfactor * oldFocusAlpha + qfactor;
            // 新指示图标
            scalefactorNew = kfactor * (1 + mAlphaFactor - oldFocusAlpha) + qfactor;
            // 旧指示图标
            indicatorWidthOld = indicatorWidth * scalefactorOld;
            indicatorHeightOld = indicatorHeight * scalefactorOld;
            // 新指示图标
            indicatorWidthNew = indicatorWidth * scalefactorNew;
            indicatorHeightNew = indicatorHeight * scalefactorNew;
        } else {
            indicatorWidthOld = indicatorWidth;
            indicatorHeightOld = indicatorHeight;
            // 新指示图标
            indicatorWidthNew = indicatorWidth;
            indicatorHeightNew = indicatorHeight;
        }
        for (int i = 0; i < pageCount; i++) {
            TextureRegion tr = mIndicators.get(getType(i, pageCount));
            float indicatorWidthCurrent;
            float indicatorHeightCurrent;
            float alphaCurrent;
            // When nothing is switching, the old focus equals the current page, so that icon is
            // drawn at full alpha and size and every other icon is dimmed and shrunk.
            if (i == oldFocusPage) {
                if (scrolling) {
                    alphaCurrent = oldFocusAlpha;
                    indicatorWidthCurrent = indicatorWidthOld;
                    indicatorHeightCurrent = indicatorHeightOld;
                } else {
                    alphaCurrent = 1.0F;
                    indicatorWidthCurrent = indicatorWidthOld;
                    indicatorHeightCurrent = indicatorHeightOld;
                }
            } else if (i == curPage) {
                alphaCurrent = mAlphaFactor + 1 - oldFocusAlpha;
                indicatorWidthCurrent = indicatorWidthNew;
                indicatorHeightCurrent = indicatorHeightNew;
            } else {
                alphaCurrent = mAlphaFactor;
                indicatorWidthCurrent = indicatorWidth * mScaleFactor;
                indicatorHeightCurrent = indicatorHeight * mScaleFactor;
            }
            Color oldColor = batch.getColor();
            Color newColor = getColor();
            // All four channels are multiplied by the same factor, so the icon darkens as well as
            // fades, and the view's own alpha scales the result.
            batch.setColor(alphaCurrent * newColor.a, alphaCurrent * newColor.a, alphaCurrent
                * newColor.a, alphaCurrent * newColor.a);
            // Centres the scaled icon horizontally in its slot and vertically in the view.
            float offsetX = (slotWidth - indicatorWidthCurrent) / 2;
            float offsetY = (getHeight() - indicatorHeightCurrent) / 2;
            batch.draw(tr, getX() + offsetX + (i * (slotWidth + mGap) + startX), getY() + offsetY,
                indicatorWidthCurrent, indicatorHeightCurrent);
            // Restores the batch colour so the tint does not carry over to the next icon or to
            // other drawing.
            batch.setColor(oldColor);
        }
    }

    @Override
    protected void onStartEffect() {
        // Clears any running tween first, so a tween from an earlier focus change does not keep
        // writing the value while the new one runs.
        clearTween();
        // Restarting at 1 gives the old focus icon full alpha at the start of each switch, which
        // matches the mapping in onDraw.
        setUser(0, 1.0F);
        Tween tween = obtainTween(View3D.TA.USER, Linear.INOUT, mDuration, mAlphaFactor);
        startTween(tween);
    }

    /**
     * 索引i到状态的转换
     * 
     * @param index 指示图标的索引
     * @param total 指示图标的总个数
     * @return 状态号(0 检查 typeNormal和typeFocus)
     */
    protected abstract int getType(int index, int total);
}
