/*
 * Builds a local theme tile whose sizes come from the screen width, not from the XML. When
 * inflation finishes, it finds its thumbnail, mask, apply button and name label. The thumbnail
 * gets a quarter of the screen width at a 9:16 portrait ratio, and the mask and button sizes
 * follow from it. The button text size is picked by locale. setIsSelect later grows the mask over
 * the whole thumbnail or shrinks it back, so it and the accessors need onFinishInflate to have run
 * first.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.theme3d.R;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.LogUtil;

public class LocalThemeItemView extends RelativeLayout
{

    ImageView imageView;
    TextView themeName;
    TextView mask;
    ApplyButton apply;

    public LocalThemeItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LogUtil.log("LocalThemeItemView ");
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        int screenWidth = ThemeApplication.getInstance().getResources()
                .getDisplayMetrics().widthPixels;

        /**
         * 设置imageView大小
         */
        imageView = (ImageView)findViewById(R.id.imageView_theme);
        LayoutParams imageViewlp = (LayoutParams)imageView.getLayoutParams();
        // On a 720 px screen the thumbnail is 180 wide and 180*16/9 = 320 high. The mask is then
        // 180 by 106, and the button 108 wide and 53 high.
        imageViewlp.width = screenWidth / 4;
        imageViewlp.height = imageViewlp.width * 16 / 9;
        imageView.setLayoutParams(imageViewlp);

        /**
         * 设置mask高度
         */
        mask = (TextView)findViewById(R.id.mask);
        LayoutParams masklp = (LayoutParams)mask.getLayoutParams();
        masklp.width = imageViewlp.width;
        masklp.height = imageViewlp.height / 3;
        mask.setLayoutParams(masklp);

        /**
         * 设置apply大小
         */
        apply = (ApplyButton)findViewById(R.id.btn_apply);
        LayoutParams applylp = (LayoutParams)apply.getLayoutParams();
        applylp.height = masklp.height / 2;
        applylp.width = imageViewlp.width * 3 / 5;
        apply.setLayoutParams(applylp);

        /**
         * 字体大小适配过程
         */
        if ((getResources().getConfiguration().locale.getCountry()
                .equals("CN")) || (getResources().getConfiguration().locale.getCountry()
                .equals("TW")))
        {
            apply.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(
                            R.dimen.theme_list_item_button_textsize));
        }
        else
        {
            apply.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(
                            R.dimen.theme_list_item_button_textsize_en));
        }

        themeName = (TextView)findViewById(R.id.textView_theme_name);
    }

    /**
     * themeName is assigned only in onFinishInflate, so calling this earlier has no label to set.
     */
    public void setText(CharSequence text)
    {
        themeName.setText(text);
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public TextView getTextViewName()
    {
        return themeName;
    }

    public ApplyButton getApply()
    {
        return apply;
    }

    public void setIsSelect(boolean isSelect)
    {
        int screenWidth = ThemeApplication.getInstance().getResources()
                .getDisplayMetrics().widthPixels;
        Resources rs = ThemeApplication.getInstance().getResources();

        if (isSelect)
        {

            mask = (TextView)findViewById(R.id.mask);
            LayoutParams masklp = (LayoutParams)mask.getLayoutParams();
            // Selected tiles get a mask height of its width times 16/9, the thumbnail's full
            // height. A 180 px mask becomes 320 high and covers the whole image.
            masklp.height = masklp.width * 16 / 9;
            mask.setLayoutParams(masklp);

            // Selected tiles lose the button background; unselected tiles get the state-list
            // drawable back.
            apply.setBackgroundDrawable(null);
        }
        else
        {

            mask = (TextView)findViewById(R.id.mask);
            LayoutParams masklp = (LayoutParams)mask.getLayoutParams();
            // Recomputes the one-third height exactly as onFinishInflate did. A 720 px screen
            // gives 180*16/9/3 = 106.
            masklp.height = (screenWidth / 4) * 16 / 9 / 3;
            mask.setLayoutParams(masklp);

            apply.setBackgroundDrawable(rs.getDrawable(R.drawable.theme_item_state_bg));

        }
    }
}
