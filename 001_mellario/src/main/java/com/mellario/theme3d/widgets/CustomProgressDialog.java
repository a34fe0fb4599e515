/*
 * Builds its layout and a rotation once, in the constructor, and runs the rotation only while the
 * dialog is started: onStart begins it and onStop clears it. createDialog applies the matching
 * style, and setText replaces the line under the image.
 */
package com.mellario.theme3d.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.theme3d.R;

/**
 * Loading dialog: a spinning image (imageview_loading) above a line of text (textview_loading),
 * layout custom_progress, style CustomProgressDialog.
 */
public class CustomProgressDialog extends Dialog {

    private ImageView mLoading;
    private TextView mText;
    private RotateAnimation mRotateAnimation;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.custom_progress);
        mLoading = (ImageView) findViewById(R.id.imageview_loading);
        mText = (TextView) findViewById(R.id.textview_loading);
        // The pivot is half the image's own width and height, so it turns about its centre.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        // INFINITE repeats with RESTART jump back to 0 degrees, which looks seamless because 360
        // equals 0.
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        // One full turn every 500 ms; the linear interpolator keeps the speed constant, so there
        // is no slow-down at each restart.
        mRotateAnimation.setDuration(500);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context, R.style.CustomProgressDialog);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoading.startAnimation(mRotateAnimation);
    }

    @Override
    protected void onStop() {
        // Cleared before the dialog stops, so the rotation does not keep running while the dialog
        // is hidden.
        mLoading.clearAnimation();
        super.onStop();
    }
}
