/*
 * Full-screen rename dialog for a folder title built around an EditTextPreIme field. onCreate
 * positions the field so its visible text lines up with the padding values in Config.FolderConfig,
 * subtracting any nine-patch background padding. It then calls prepareContent. show stretches the
 * content over the display and raises the keyboard. reSetLayoutSize lets callers move and size the
 * box that holds the field. A tap on the outer layout only dismisses.
 */
package com.mellario.launcher3d.pbc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.mopolauncher.R;

public abstract class RenameFolderDialogS4 extends Dialog {
	
	private View mLayout2;
	private View mLayout;

	private EditTextPreIme mEditText;
	private Display display = null;
	private View mContentView = null;

	public RenameFolderDialogS4(Context context) {
		super(context, R.style.Transparent);
		setCanceledOnTouchOutside(true);
		display = getWindow().getWindowManager().getDefaultDisplay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(R.layout.folder_rename_s4,
				null);
		setContentView(mContentView);
		// The cast requires the layout's edittext view to be an EditTextPreIme.
		mEditText = (EditTextPreIme) findViewById(R.id.edittext);
		mEditText.setCurrentDialog(this);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Config.FolderConfig.sFolderTitlefontsize);
		mLayout2 = findViewById(R.id.layout2);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEditText
				.getLayoutParams();
		Drawable bgDrawable = mEditText.getBackground();
		// A nine-patch background already adds its own padding, so that amount is subtracted from
		// each margin. A top setting of 20 with a nine-patch top of 8 gives a margin of 12.
		if (bgDrawable instanceof NinePatchDrawable) {
			Rect pRect = new Rect();
			bgDrawable.getPadding(pRect);
			params.topMargin = Config.FolderConfig.sFolderTitleTextPaddingTop
					- pRect.top;
			params.leftMargin = Config.FolderConfig.sFolderTitleTextPaddingLeft
					- pRect.left;
			params.rightMargin = Config.FolderConfig.sFolderTitleTextPaddingRight
					- pRect.right;
		} else {
			params.topMargin = Config.FolderConfig.sFolderTitleTextPaddingTop;
			params.leftMargin = Config.FolderConfig.sFolderTitleTextPaddingLeft;
			params.rightMargin = Config.FolderConfig.sFolderTitleTextPaddingRight;
		}
		// Only the left and right padding are replaced; the top and bottom keep the background's
		// values.
		mEditText.setPadding(Config.FolderConfig.sFolderTitleTextPadding,
				mEditText.getPaddingTop(), Config.FolderConfig.sFolderTitleTextPadding,
				mEditText.getPaddingBottom());
		mEditText.setLayoutParams(params);
		// Margins and padding are set before prepareContent, so the subclass sees the final field
		// geometry.
		prepareContent(this);
		mLayout = findViewById(R.id.layout);
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling cancel(), so a cancel listener does not run on this path.
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first show, so mContentView and mEditText exist below.
		super.show();
		FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mContentView
				.getLayoutParams();
		layoutParams.width = display.getWidth();
		layoutParams.height = display.getHeight();
		mContentView.setLayoutParams(layoutParams);
		// Posted so the keyboard request runs once the field is attached to the shown window.
		mEditText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(mEditText, 0);
			}
		});
	}

	/**
	 * Requires onCreate to have run, since mLayout2 is looked up there.
	 */
	public void reSetLayoutSize(int topMargin, int width, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout2
				.getLayoutParams();
		Drawable bgDrawable = mEditText.getBackground();
		if (bgDrawable instanceof NinePatchDrawable) {
			Rect pRect = new Rect();
			bgDrawable.getPadding(pRect);
			// The nine-patch bottom padding is added so the text area keeps the requested height.
			// A height of 100 with a bottom padding of 6 becomes 106.
			height += pRect.bottom;
		}
		params.topMargin = topMargin;
		params.width = width;
		params.height = height;
		mLayout2.setLayoutParams(params);
	}

	public void setFolderTitle(String title) {
		mEditText.requestFocus();
		mEditText.setText(title);
		// The cursor goes to the trimmed length. For "Games " that is 5, just before the trailing
		// space.
		mEditText.setSelection(mEditText.getText().toString().trim().length());
	}

	public String getFolderNewTitle() {
		// Leading and trailing spaces are removed from the returned title.
		return mEditText.getText().toString().trim();
	}

	public abstract void prepareContent(RenameFolderDialogS4 dialog);

	public EditText getEditText() {
		return this.mEditText;
	}
}
