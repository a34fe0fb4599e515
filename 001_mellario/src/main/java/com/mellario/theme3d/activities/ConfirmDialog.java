/*
 * Shows a two-button confirmation screen and ends itself with a result code: POSITIVE for the
 * positive button and NEGATIVE for the negative one, which a caller that started it for a result
 * receives.
 */
package com.mellario.theme3d.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mellario.theme3d.R;

@SuppressLint("NewApi")
public class ConfirmDialog extends Activity {
    private Button mNegativeButton;
    private Button mPositveButton;
    /**
     * The values 10 and 11 are passed as the result code in place of RESULT_OK or RESULT_CANCELED,
     * while a back press still yields RESULT_CANCELED.
     */
    public final static int POSITIVE = 10;
    public final static int NEGATIVE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_dialog);

        // setFinishOnTouchOutside exists only from API level 11, so on older platforms the call
        // throws NoSuchMethodError, and catching it lets the screen still open.
        try {
            setFinishOnTouchOutside(false);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        mPositveButton = (Button) findViewById(R.id.positive_button);
        mPositveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(POSITIVE);
                finish();
            }

        });

        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(NEGATIVE);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
