/*
 * Switches a button between two states, apply and use. setState stores the state, sets the
 * matching label and calls refreshDrawableState. Android then calls onCreateDrawableState, which
 * adds state_apply or state_use so a state-list background can style each case.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.mellario.theme3d.R;

public class ApplyButton extends Button {

    public static final int APPLY = 1000;
    public static final int USE = 1001;

    /**
     * Each one-attribute array is merged into the view's drawable state. A selector can then match
     * the custom attribute like a built-in state.
     */
    private static final int STATE_APPLY[] = {R.attr.state_apply};
    private static final int STATE_USE[] = {R.attr.state_use};
    private int mState = APPLY;
    private String TAG = "StateButton";

    public ApplyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setState(int iState) {
        mState = iState;
        switch (iState) {
            case APPLY:
                setText(R.string.app_mop_applying);
                break;

            case USE:
                setText(R.string.app_mop_using);
                break;

            // Any other value is still stored in mState. It keeps the current label and adds no
            // custom attribute.
            default:
                break;
        }
        refreshDrawableState();
    }

    public int getState() {
        return mState;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) { 
        Log.d(TAG, "onCreateDrawableState------>");
        // One extra slot is reserved because at most one custom attribute is merged per call.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1); 
        switch (mState) {
            case APPLY:
                mergeDrawableStates(drawableState, STATE_APPLY);
                break;
            case USE:
                mergeDrawableStates(drawableState, STATE_USE);
                break;
            default:
                break;
        }
        return drawableState; 
    }
}
