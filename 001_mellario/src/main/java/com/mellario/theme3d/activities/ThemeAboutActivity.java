/*
 * Shows an about screen with the app's version name, taken from ThemeUtils.getVersionName, and a
 * back image that closes the screen.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.theme3d.R;
import com.mellario.theme3d.common.ThemeUtils;

public class ThemeAboutActivity extends Activity {
    private ImageView mImageViewBack;
    private TextView mTextviewVersionname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_about);
        mImageViewBack = (ImageView) findViewById(R.id.btn_back);
        // The back image finishes only this activity, returning to whatever screen started it.
        mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThemeAboutActivity.this.finish();
            }
        });
        mTextviewVersionname = (TextView) findViewById(R.id.textview_versionname);
        mTextviewVersionname.setText(ThemeUtils.getVersionName(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
