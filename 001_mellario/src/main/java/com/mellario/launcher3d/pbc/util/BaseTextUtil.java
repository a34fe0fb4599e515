/*
 * Renders text labels into bitmaps with Android's StaticLayout. One static LayoutBuilder and one
 * TextPaint are reconfigured on every call, and each public method holds the BaseIconUtil.sCanvas
 * monitor while setting them and drawing, so concurrent calls cannot mix settings.
 * createTextBitmap and createTextBitmap2 lay text out in a width reduced by padding on both sides,
 * cap the line count, draw an optional background, and fade the right edge of one-line marquee
 * text by erasing through a gradient. createTextBitmapWithSingleLine instead sizes the bitmap from
 * the measured text plus the larger of the given and background paddings, and centers the text.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

public class BaseTextUtil {
    /**
     * Settings set on the builder persist between calls, so each method sets again whatever it
     * depends on, such as includePad and alignment.
     */
    private static final LayoutBuilder sLb = new LayoutBuilder();
    private static final TextPaint sTextPaint = new TextPaint();
    private static final Paint sFadePaint = new Paint();
    private static final Matrix sFadeMatrix = new Matrix();
    /**
     * The gradient runs from opaque at y = 0 to transparent at y = 1 in its own space; sFadeMatrix
     * stretches and turns it into a horizontal fade.
     */
    private static final Shader sFadeShader = new LinearGradient(0, 0, 0, 1,
            0xFF000000, 0, Shader.TileMode.CLAMP);

    /**
     * This is the fade width in pixels: 12 times DisplayUtil.getDensity(), truncated to an int.
     */
    private static final int sFadingLength;

    static {
        sTextPaint.setAntiAlias(true);

        sLb.setPaint(sTextPaint);
        sLb.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        sLb.setIncludePad(true);
        sLb.setSpacingAdd(0.0f);
        sLb.setSpacingMult(1.0f);

        sFadePaint.setShader(sFadeShader);
        // DST_OUT erases the destination where the shader is opaque, so the text fades out rather
        // than being painted over.
        sFadePaint
                .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        sFadingLength = (int) (12.0f * DisplayUtil.getDensity());
    }

    /**
     * height : 多行的最大高度 radius : 阴影的径向
     */
    public static Bitmap createTextBitmap(String text, // 文案
            int textLine, // 支持的行数
            int textColor, // 文案颜色
            int textSize, // 文案文字大小
            boolean textBold, // 文案是否粗体
            Typeface typeface, // 文字字体
            Drawable textBg, // 文字背景
            TextUtils.TruncateAt ellipsize, // 文字显示空间不足时的处理
            int textPadding, int width, // padding 指代textPadding
            int height, // height 指代textHeight
            float radius, // 阴影参数
            float dx, float dy, int shadowColor) {

        synchronized (BaseIconUtil.sCanvas) {
            // 文案绘制参数
            sTextPaint.setColor(textColor);
            // These settings stay on the shared paint after the call; the shadow layer applies to
            // the glyphs the layout draws.
            sTextPaint.setTextSize(textSize);
            sTextPaint.setTypeface(typeface);
            sTextPaint.setFakeBoldText(textBold);
            sTextPaint.setShadowLayer(radius, dx, dy, shadowColor);

            // 使用布局构造基本文案长度
            // This must stay positive or Bitmap.createBitmap throws. Width 85 and padding 5 leave
            // 75.
            width -= textPadding * 2;

            sLb.setText(text);
            sLb.setEllipsize(ellipsize);
            sLb.setIncludePad(true);
            sLb.setSingleLine(false);
            sLb.setAlignment(Layout.Alignment.ALIGN_CENTER);

            // 测量全部的文本
            int allTextWidth = (int) Math.ceil(Layout.getDesiredWidth(text,
                    sTextPaint));
            // 如果多行，宽度应该约束,否则，
            // 即允许超出给定的宽度
            if (textLine > 1) {
                // Multi-line text wraps at the padded width.
                sLb.setWidth(width);
            } else {
                // A single line is laid out at least as wide as the text so it never wraps. For
                // example, with width 75 and text 120 the layout is 120 wide and the bitmap keeps
                // only the first 75 pixels.
                sLb.setWidth(width < allTextWidth ? allTextWidth : width);
            }

            // Ellipsizing is measured against the same width the layout uses.
            sLb.setEllipsizeWidth(sLb.width);

            // 构造布局
            final Layout layout = sLb.build();
            int fLines = layout.getLineCount();
            // 行太多，设置成maxLine.
            int maxLine = fLines > textLine && textLine > 0 ? textLine
                    : fLines;
            // 获取大致行高度
            final int fLineTop = layout.getLineTop(maxLine);

            // 短的时候显示全部文案，正常截断显示,后面放阴影运算
            final Bitmap largetBitmap = Bitmap.createBitmap(width, fLineTop,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = BaseIconUtil.sCanvas;
            canvas.setBitmap(largetBitmap);

            // 绘制背景
            if (textBg != null) {
                // The background is stretched over the whole bitmap behind the text.
                textBg.setBounds(0, 0, width, fLineTop);
                textBg.draw(canvas);
            }
            canvas.save();

            layout.draw(canvas);
            // 文字滚动使用效果
            if ((ellipsize == TextUtils.TruncateAt.MARQUEE) && (textLine == 1)) {
                if (width < allTextWidth) {
                    float fadeFactor = 1.0f;
                    // Here the factor stays 1, so the fade always spans the full sFadingLength;
                    // createTextBitmap2 scales it by the overflow.
                    fadeFactor = Math.max(0.0f, Math.min(1.0f, fadeFactor));
                    // Scaling y by L makes the gradient span 0 to L. The 90 degree rotation maps
                    // (0, t) to (-t, 0), and the translation moves it so the text is fully erased
                    // at x = width and untouched at width - L.
                    sFadeMatrix.setScale(1.0f, sFadingLength * fadeFactor);
                    sFadeMatrix.postRotate(90.0f);
                    sFadeMatrix.postTranslate(width, 0.0f);
                    sFadeShader.setLocalMatrix(sFadeMatrix);
                    // The rect covers exactly the faded band at the right edge, full height.
                    canvas.drawRect(width - sFadingLength, 0, width, fLineTop,
                            sFadePaint);
                }
            }
            canvas.restore();

            return largetBitmap;
        }
    }

    /**
     * height : 多行的最大高度 radius : 阴影的径向
     */
    public static Bitmap createTextBitmap2(String text, // 文案
            int textLine, // 支持的行数
            int textColor, // 文案颜色
            int textSize, // 文案文字大小
            boolean textBold, // 文案是否粗体
            Typeface typeface, // 文字字体
            Drawable textBg, // 文字背景
            TextUtils.TruncateAt ellipsize, // 文字显示空间不足时的处理
            int textPadding, int width, // padding 指代textPadding
            int height, // height 指代textHeight
            float radius, // 阴影参数
            float dx, float dy, int shadowColor, TextLayoutGravity tlg) {

        // Like createTextBitmap, but the layout always wraps at the padded width, the alignment
        // comes from tlg, and the fade length grows with how far the text overflows.
        synchronized (BaseIconUtil.sCanvas) {
            // 文案绘制参数
            sTextPaint.setColor(textColor);
            sTextPaint.setTextSize(textSize);
            sTextPaint.setTypeface(typeface);
            sTextPaint.setFakeBoldText(textBold);
            sTextPaint.setShadowLayer(radius, dx, dy, shadowColor);

            // 使用布局构造基本文案长度
            width -= textPadding * 2;

            sLb.setText(text);
            // Text is not widened here, so a long single label wraps or is ellipsized at this
            // width.
            sLb.setWidth(width);
            sLb.setEllipsize(ellipsize);
            sLb.setEllipsizeWidth(sLb.width);

            sLb.setIncludePad(true);
            sLb.setSingleLine(false);

            // CENTER maps to ALIGN_CENTER and RIGHT to ALIGN_OPPOSITE; any other value gives
            // ALIGN_NORMAL.
            sLb.setAlignment(tlg.mDirection == TextLayoutGravity.CENTER ? Layout.Alignment.ALIGN_CENTER
                    : (tlg.mDirection == TextLayoutGravity.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE
                            : Layout.Alignment.ALIGN_NORMAL));
            // 构造布局
            Layout layout = sLb.build();
            // 字体是 right2left的类型
            if (layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT) {
                // This writes back into the caller's tlg; the layout already built keeps its
                // alignment, and later calls with the same tlg use ALIGN_OPPOSITE.
                tlg.mDirection = TextLayoutGravity.RIGHT;
            }
            int fLines = layout.getLineCount();
            // 行太多，设置成maxLine
            int maxLine = fLines > textLine && textLine > 0 ? textLine
                    : fLines;
            // 获取大致行高度
            int fLineTop = layout.getLineTop(maxLine);
            // 测量全部的文本
            int allTextWidth = (int) Math.ceil(Layout.getDesiredWidth(text,
                    sTextPaint));
            // 短的时候显示全部文案，正常截断显示,后面放阴影运算
            Bitmap largetBitmap = Bitmap.createBitmap(width, fLineTop,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = BaseIconUtil.sCanvas;
            canvas.setBitmap(largetBitmap);

            // 绘制背景
            if (textBg != null) {
                textBg.setBounds(0, 0, width, fLineTop);
                textBg.draw(canvas);
            }
            canvas.save();

            layout.draw(canvas);
            // 文字滚动使用效果
            if ((ellipsize == TextUtils.TruncateAt.MARQUEE) && (textLine == 1)) {
                if (width < allTextWidth) {
                    // The overflow divided by the fade length, clamped to 0..1. With L 24, text 87
                    // and width 75, the factor is 12 / 24 = 0.5, so the gradient reaches
                    // transparent after 12 px and only the last 12 px of the 24 px rect are
                    // erased.
                    float fadeFactor = (float) (allTextWidth - width)
                            / sFadingLength;
                    fadeFactor = Math.max(0.0f, Math.min(1.0f, fadeFactor));
                    sFadeMatrix.setScale(1.0f, sFadingLength * fadeFactor);
                    sFadeMatrix.postRotate(90.0f);
                    sFadeMatrix.postTranslate(width, 0.0f);
                    sFadeShader.setLocalMatrix(sFadeMatrix);
                    canvas.drawRect(width - sFadingLength, 0, width, fLineTop,
                            sFadePaint);
                }
            }
            canvas.restore();

            return largetBitmap;
        }
    }

    /**
     * Takes the larger padding per side, writing into the text rect itself when it is non-null; a
     * null text rect starts from zeros. For example, (4,2,4,2) with (6,0,6,0) gives (6,2,6,2).
     */
    private static Rect getMaxPadding(Rect text, Rect bg) {
        Rect out = text;
        if (out == null) {
            out = new Rect();
        }
        if (bg != null) {
            out.left = Math.max(out.left, bg.left);
            out.right = Math.max(out.right, bg.right);
            out.top = Math.max(out.top, bg.top);
            out.bottom = Math.max(out.bottom, bg.bottom);
        }
        return out;
    }

    public static Bitmap createTextBitmapWithSingleLine(String text, // 文案
            int textColor, // 文案颜色
            int textSize, // 文案文字大小
            boolean textBold, // 文案是否粗体
            Typeface typeface, // 文字字体
            Drawable textBg, // 文字背景
            Rect textPadding // 绘制需要的padding
    ) {
        synchronized (BaseIconUtil.sCanvas) {
            // 文案绘制参数
            sTextPaint.setColor(textColor);
            sTextPaint.setTextSize(textSize);
            sTextPaint.setTypeface(typeface);
            sTextPaint.setFakeBoldText(textBold);
            // The shadow is cleared because the shared paint may still hold one from an earlier
            // call.
            sTextPaint.setShadowLayer(0, 0, 0, 0);
            // 测量全部的文本
            int allTextWidth = (int) Math.ceil(Layout.getDesiredWidth(text,
                    sTextPaint));

            sLb.setText(text);
            // The layout width equals the measured text, so the text stays on one line.
            sLb.setWidth(allTextWidth);
            // 截断显示
            sLb.setEllipsize(TextUtils.TruncateAt.END);
            sLb.setEllipsizeWidth(sLb.width);

            // Padding is left out of the layout; the bitmap height below uses textSize rather than
            // the layout's height.
            sLb.setIncludePad(false);
            sLb.setSingleLine(false);

            sLb.setAlignment(Layout.Alignment.ALIGN_CENTER);
            // 构造布局
            Layout layout = sLb.build();
            int width = -1;
            int height = textSize;

            Rect usablePadding; // 有效padding

            if (textBg != null) {
                // The background's padding is read into the shared scratch rect, which the sCanvas
                // lock guards.
                textBg.getPadding(BaseIconUtil.sOldBounds);
                usablePadding = getMaxPadding(textPadding,
                        BaseIconUtil.sOldBounds);
                // 背景不是9图,根据大小设置图片
                final int bw = textBg.getIntrinsicWidth();
                final int bh = textBg.getIntrinsicHeight();
                // A background with a positive intrinsic size sets a minimum bitmap size.
                final boolean notScale = (bw > 0 && bh > 0);

                if (notScale) {
                    final int sw = bw - usablePadding.left
                            - usablePadding.right;
                    // For example, bw 120 with side padding 10 leaves 100: text 80 gives width
                    // 120, and text 110 gives 10 + 110 + 10 = 130.
                    width = sw > allTextWidth ? bw : (usablePadding.left
                            + allTextWidth + usablePadding.right);

                    final int sh = bh - usablePadding.top
                            - usablePadding.bottom;
                    // The height follows the same rule, with textSize standing in for the text
                    // height.
                    height = sh > textSize ? bh : (usablePadding.top
                            + textSize + usablePadding.bottom);

                } else {
                    // 无背景图，或无法拉伸
                    width = allTextWidth;
                    height = textSize;
                }

            } else {// module padding
                // Without a background only textPadding counts, and a null textPadding counts as
                // zero on every side.
                usablePadding = getMaxPadding(textPadding, null);
                width = usablePadding.left + allTextWidth
                        + usablePadding.right;
                height = usablePadding.top + textSize
                        + usablePadding.bottom;
            }
            Log.i("createTextBitmapWithSingleLine", "padding = "
                    + usablePadding + ", width = " + width + ", height = "
                    + height + ", tw = " + allTextWidth + ", th = "
                    + textSize);
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = BaseIconUtil.sCanvas;
            canvas.setBitmap(bitmap);

            // 绘制背景
            if (textBg != null) {
                // The background's bounds are saved and restored around drawing so it keeps its
                // previous bounds.
                BaseIconUtil.sOldBounds.set(textBg.getBounds());
                textBg.setBounds(0, 0, width, height);
                textBg.draw(canvas);
                textBg.setBounds(BaseIconUtil.sOldBounds);
            }
            canvas.save();
            // Centers the text in the area left after padding, e.g. width 120, side paddings 10
            // and text 80 give 10 + (120 - 20 - 80) / 2 = 20.
            int marginLeft = usablePadding.left
                    + (width - usablePadding.left - usablePadding.right - allTextWidth)
                    / 2;
            // Vertical centering treats textSize as the text height.
            int marginTop = usablePadding.top
                    + (height - usablePadding.top - usablePadding.bottom - textSize)
                    / 2;
            canvas.translate(marginLeft, marginTop);
            layout.draw(canvas);

            canvas.restore();

            return bitmap;
        }
    }

    /**
     * Holds the StaticLayout constructor arguments between calls. Setters return the builder for
     * chaining, and build() is reached only from BaseTextUtil.
     */
    public static class LayoutBuilder {
        String text = "";
        TextPaint paint = new TextPaint();
        int width = 100;
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL; // 文字在layout中的对齐方式
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        float spacingMult = 1.0f;
        float spacingAdd = 0.0f;
        boolean includePad = true;
        boolean singleLine = false;

        public LayoutBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public LayoutBuilder setPaint(TextPaint paint) {
            this.paint = paint;
            return this;
        }

        public LayoutBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public LayoutBuilder setAlignment(Layout.Alignment align) {
            this.align = align;
            return this;
        }

        public LayoutBuilder setSpacingMult(float spacingMult) {
            this.spacingMult = spacingMult;
            return this;
        }

        public LayoutBuilder setSpacingAdd(float spacingAdd) {
            this.spacingAdd = spacingAdd;
            return this;
        }

        public LayoutBuilder setIncludePad(boolean includePad) {
            this.includePad = includePad;
            return this;
        }

        public LayoutBuilder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        public LayoutBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
            this.ellipsize = ellipsize;
            return this;
        }

        /**
         * Stays 0 until set; every method shown sets it to the layout width before building.
         */
        int ellipsizeWidth;

        public LayoutBuilder setEllipsizeWidth(int ellipsizeWidth) {
            this.ellipsizeWidth = ellipsizeWidth;
            return this;
        }

        /**
         * This is the layout width used when singleLine is set, so the text never wraps; every
         * caller shown passes false.
         */
        private static final int VERY_WIDE = 1024 * 1024;

        private Layout build() {
            // The layout covers the whole text, from index 0 to its length.
            return new StaticLayout(text, 0, text.length(), paint,
                    singleLine ? VERY_WIDE : width, align, spacingMult,
                    spacingAdd, includePad, ellipsize, ellipsizeWidth);
        }
    }

    /**
     * A mutable alignment holder; createTextBitmap2 reads mDirection and may overwrite it.
     */
    public static class TextLayoutGravity {
        public static final int LEFT = 0;
        public static final int CENTER = 1;
        public static final int RIGHT = 2;

        private int mDirection;

        public TextLayoutGravity(int direction) {
            this.mDirection = direction;
        }
    }
}
