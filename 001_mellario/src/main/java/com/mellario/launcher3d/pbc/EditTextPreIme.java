package com.mellario.launcher3d.pbc;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The title field of the rename dialogs: BACK cancels the dialog at once, before the input
 * method takes it to close the keyboard.
 */
public class EditTextPreIme extends EditText {
	private Dialog mDialog;

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentDialog(Dialog dialog) {
		mDialog = dialog;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mDialog != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				mDialog.cancel();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
