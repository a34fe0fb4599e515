/*
 * Shows messages through one reused Toast whose view is a white-text TextView, held by a lazily
 * created static instance. Each show call either builds the Toast once or swaps the text in the
 * existing view. It then shows the Toast and schedules a Runnable that cancels it after 2000 ms,
 * cutting LENGTH_LONG short.
 */
package com.mellario.theme3d.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.theme3d.R;

/**
 * 用于显示提示的单例Toast
 */
public class Toaster {
    private Context mContext;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper, and the delayed cancel runs on it.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };
    private Toast mToast;
    private static Toaster sToaster = null;

    private Toaster(Context context) {
        // Keeps only the application context, so the static instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public void showToast(int tips) {
        // Removes the pending cancel first, so each call restarts the 2000 ms window instead of
        // letting an earlier timer hide the new text.
        mHandler.removeCallbacks(mRunnable);
        if (mToast == null) {
            mToast = new Toast(mContext);
            TextView tv = new TextView(mContext);
            tv.setBackgroundResource(R.drawable.toast_frame);
            tv.setShadowLayer(2.75f, 0.0f, 0.0f, 0xbb000000);
            tv.setTextColor(Color.WHITE);
            tv.setText(tips);
            mToast.setView(tv);
            mToast.setDuration(Toast.LENGTH_LONG);
        } else {
            TextView tv = (TextView) mToast.getView();
            tv.setText(tips);
        }
        mToast.show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    public void showToast(String tips) {
        mHandler.removeCallbacks(mRunnable);
        if (mToast == null) {
            mToast = new Toast(mContext);
            TextView tv = new TextView(mContext);
            tv.setBackgroundResource(R.drawable.toast_frame);
            tv.setShadowLayer(2.75f, 0.0f, 0.0f, 0xbb000000);
            tv.setTextColor(Color.WHITE);
            tv.setText(tips);
            mToast.setView(tv);
            mToast.setDuration(Toast.LENGTH_LONG);
        } else {
            TextView tv = (TextView) mToast.getView();
            tv.setText(tips);
        }
        mToast.show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    public void cancle() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static Toaster getInstance(Context context) {
        if (sToaster == null) {
            sToaster = new Toaster(context);
        }
        return sToaster;
    }
}
