/*
 * Applies one frame of a page-transition effect, chosen by integer id, to the current page and the
 * page being pulled in. updateEffect first hides the pulled page and shows the current one. It
 * falls back to the default slide when both are the same view, and turns off X-axis rotation when
 * the global switch is off. It then hands the first two pages to the effect class for that id.
 * initEffectMap registers each id mapped to itself.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;
import com.mellario.widget.page.effect.CirculateDoor;
import com.mellario.widget.page.effect.CrissCross;
import com.mellario.widget.page.effect.FadeOut;
import com.mellario.widget.page.effect.Fold;
import com.mellario.widget.page.effect.TimeCross;

import java.util.Map;
import java.util.TreeMap;

/**
 * 翻页效果
 *
 */
public class PageEffect {

    /**
     * 是否允许绕X轴旋转
     */
    private static boolean sRotateXEnabled = true;

    /**
     * Global switch read on every updateEffect call; while it is false, no effect receives openGl
     * = true.
     */
    public static void setRotateXEnabled(boolean enable) {
        sRotateXEnabled = enable;
    }

    /**
     * Filled only by initEffectMap; as a TreeMap, it iterates the ids in ascending order.
     */
    public static Map<Integer, Integer> mEffectMap = new TreeMap<Integer, Integer>();

    /**
     * 时空交错
     */
    public static final int TRANS_TIME_CROSS = 0;
    /**
     * 随机
     */
    public static final int TRANS_RANDOM = 1;
    /**
     * 挤压
     */
    public static final int TRANS_SQUEEZE = 2;
    /**
     * 淡入
     */
    public static final int TRANS_FADEIN = 3;
    /**
     * 收盒子
     */
    public static final int TRANS_INBOX = 4;
    /**
     * 开盒子
     */
    public static final int TRANS_OUTBOX = 5;
    /**
     * Tornado效果
     */
    public static final int TRANS_TORNADO = 6;
    public static final int TRANS_CUBIC_3D = 7;
    public static final int TRANS_CRISS_CROSS = 8;
    public static final int TRANS_CIRCULATE_DOOR = 9;
    public static final int TRANS_FLOD = 10;
    public static final int TRANS_FADEOUT = 11;
    public static final int TRANS_WINDMILL = 12;

    /**
     * 初始化效果映射
     */
    public static void initEffectMap() {
        // Fills the map only on the first call; any later call finds it non-empty and returns.
        // Entries added by other code before that first call also stop it from filling.
        if (mEffectMap.size() > 0) {
            return;
        }
        mEffectMap.put(TRANS_RANDOM, TRANS_RANDOM);
        // TRANS_DEFAULT is declared further down, but as a compile-time constant it can be used
        // here.
        mEffectMap.put(TRANS_DEFAULT, TRANS_DEFAULT);
        mEffectMap.put(TRANS_SQUEEZE, TRANS_SQUEEZE);
        mEffectMap.put(TRANS_FADEIN, TRANS_FADEIN);
        mEffectMap.put(TRANS_INBOX, TRANS_INBOX);
        mEffectMap.put(TRANS_OUTBOX, TRANS_OUTBOX);
        mEffectMap.put(TRANS_TORNADO, TRANS_TORNADO);
        mEffectMap.put(TRANS_CUBIC_3D, TRANS_CUBIC_3D);
        mEffectMap.put(TRANS_CRISS_CROSS, TRANS_CRISS_CROSS);
        mEffectMap.put(TRANS_CIRCULATE_DOOR, TRANS_CIRCULATE_DOOR);
        mEffectMap.put(TRANS_FLOD, TRANS_FLOD);
        mEffectMap.put(TRANS_FADEOUT, TRANS_FADEOUT);
        mEffectMap.put(TRANS_WINDMILL, TRANS_WINDMILL);
        mEffectMap.put(TRANS_TIME_CROSS, TRANS_TIME_CROSS);
    }

    /**
     * 默认效果
     */
    public static final int TRANS_DEFAULT = 13;

    /**
     * 
     * @param rotatey 水平方向的滑动比例
     * @param rotatex 垂直方向的滑动比例
     * @param type 效果类型
     * @param openGl 是否绕X轴旋转
     * @param zIndex 页面间距
     * @param scrollX 页面宽度
     * @param pages 当前页和将要拉的页
     */
    public static void updateEffect(float rotatey, float rotatex, int type, boolean openGl,
        int zIndex, float scrollX, View3D... pages) {
        // Fewer than two pages leaves every page unchanged.
        if (pages.length < 2) {
            return;
        }
        View3D root = pages[0];
        View3D pullPage = pages[1];
        View3D goUpPage = pages.length >= 3 ? pages[2] : null;
        View3D comeNextPage = pages.length >= 4 ? pages[3] : null;
        // Hides the pulled page before dispatch, so an effect that does not show it leaves it
        // hidden for this frame; the default branch shows both pages afterwards.
        pullPage.hide();
        root.show();
        // When a single page is passed twice, it always gets the default slide, whatever type was
        // requested.
        if (pullPage == root) {
            type = TRANS_DEFAULT;
        }
        if (!sRotateXEnabled) {
            openGl = false;
        }
        // TRANS_RANDOM has no case here, so it and any unknown id fall through to the default
        // slide; only Default receives zIndex.
        switch (type) {
            case TRANS_TIME_CROSS:
                TimeCross.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_SQUEEZE:
                Squeeze.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_FADEIN:
                FadeIn.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_INBOX:
                Inbox.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_OUTBOX:
                Outbox.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_TORNADO:
                Tornado.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_CUBIC_3D:
                CUBIC3D.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case TRANS_CRISS_CROSS:
                CrissCross.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case PageEffect.TRANS_FLOD:
                Fold.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case PageEffect.TRANS_CIRCULATE_DOOR:
                CirculateDoor.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case PageEffect.TRANS_FADEOUT:
                FadeOut.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case PageEffect.TRANS_WINDMILL:
                Windmill.updateEffect(rotatey, rotatex, scrollX, openGl, root, pullPage);
                break;
            case PageEffect.TRANS_DEFAULT:
            default:
                Default.updateEffect(rotatey, rotatex, scrollX, openGl, zIndex, root, pullPage);
                root.show();
                pullPage.show();
                break;
        }
    }

}
