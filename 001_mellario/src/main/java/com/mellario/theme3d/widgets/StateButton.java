/*
 * Button with eight labelled states. setState stores the state and sets its label.
 * onCreateDrawableState adds one custom attribute so a selector can style downloading, applying,
 * buying or using. Pausing, resuming, retry, waiting and unknown values are all drawn with the
 * downloading attribute. setState itself does not call refreshDrawableState.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mellario.theme3d.R;

public class StateButton extends Button {

    /**
     * Values 1000 and 1001 are also ApplyButton's APPLY and USE, with different meanings here.
     * Constants from the two classes are not interchangeable.
     */
    public static final int DOWNLOADING = 1000;
    public static final int APPLYING    = 1001;
    public static final int BUYING      = 1002;
    public static final int USING       = 1003;
    public static final int PAUSING     = 1004;
    public static final int RESUMING    = 1005;
    public static final int RESUMINGANDDOWNING    = 1006;
    public static final int WAITING    = 1007;

    private static final int STATE_DOWNLOADING[] = {R.attr.state_downloading};
    private static final int STATE_APPLYING[] = {R.attr.state_applying};
    private static final int STATE_BUYING[] = {R.attr.state_buying};
    private static final int STATE_USING[] = {R.attr.state_using};
    /**
     * Starts in the downloading state, with no label set by this class until setState is called.
     */
    private int mState = DOWNLOADING;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setState(int iState) {
        mState = iState;
        switch (iState) {
            case DOWNLOADING:
             setText(R.string.app_mop_downloading);
                break;
            case BUYING:
                setText(R.string.app_mop_buying);
                break;
            case APPLYING:
                setText(R.string.app_mop_applying);
                break;
            case USING:
                setText(R.string.app_mop_using);
                break;

            case RESUMING:
                setText(R.string.app_mop_resuming);
                break;
            case PAUSING:
                setText(R.string.app_mop_pausing);
                break;
            case RESUMINGANDDOWNING:
                setText(R.string.app_mop_retry);
                break;
            case WAITING:
                setText(R.string.app_mop_waiting);
                break;
            // Unknown values are stored but keep the current label.
            default:
                break;
        }
    }

    public int getState() {
        return mState;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves four extra slots, though one attribute is merged per call.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);
        switch (mState) {
            case DOWNLOADING:
                mergeDrawableStates(drawableState, STATE_DOWNLOADING);
                break;
            case APPLYING:
                mergeDrawableStates(drawableState, STATE_APPLYING);
                break;
            case BUYING:
                mergeDrawableStates(drawableState, STATE_BUYING);
                break;
            case USING:
                mergeDrawableStates(drawableState, STATE_USING);
                break;
            default:
                // Unlisted states fall back to the downloading attribute, so the background is
                // never left without a custom state.
                mergeDrawableStates(drawableState, STATE_DOWNLOADING);
                break;
        }
        return drawableState;
    }
}
