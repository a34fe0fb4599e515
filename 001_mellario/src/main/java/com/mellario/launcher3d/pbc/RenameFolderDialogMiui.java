/*
 * Full-screen rename dialog for a folder title. onCreate inflates the layout, sizes the edit
 * field's text from Config.FolderConfig, and calls prepareContent so a subclass can fill in the
 * title and wire the OK button from getButtonOk. It then selects all text. show stretches the
 * content over the whole display and raises the soft keyboard. Tapping the background layout,
 * touching outside or cancelling all run the subclass's onCancel before the dialog closes.
 */
package com.mellario.launcher3d.pbc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.mopolauncher.R;

public abstract class RenameFolderDialogMiui extends Dialog {
    
    private View mLayout2;
    private View mLayout;
    
    private EditText mEditText ;
    private Button mButton;
    private Display mDisplay = null;
    private View mContentView = null;

    public RenameFolderDialogMiui(Context context) {
        super(context, R.style.HalfTransparent);
        setCanceledOnTouchOutside(true);
        mDisplay = getWindow().getWindowManager().getDefaultDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so its layout params exist only after show attaches it.
        mContentView = getLayoutInflater().inflate(R.layout.folder_rename_miui, null);
        setContentView(mContentView);
        
        mLayout = findViewById(R.id.layout);
        
        mEditText = (EditText) findViewById(R.id.edittext);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.FolderConfig.sFolderTitlefontsize);
        // prepareContent runs before selectAll, so a title set there through setFolderTitle ends
        // up fully selected.
        prepareContent(this);
        mEditText.selectAll();
        
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// dismiss does not go through cancel(), so onCancel is called here directly and
            	// runs once on this path.
            	onCancel();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first show, so mContentView and mEditText are set before
        // use below.
        super.show();
        FrameLayout.LayoutParams layoutParams=(android.widget.FrameLayout.LayoutParams)mContentView.getLayoutParams();
        layoutParams.width = mDisplay.getWidth();
        layoutParams.height = mDisplay.getHeight();
        mContentView.setLayoutParams(layoutParams);
        // Posted so the keyboard request runs after the window has attached and focused the field.
        mEditText.post(new Runnable() {
			@Override
			public void run() {					
				InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
			    im.showSoftInput(mEditText, 0);
			}
		});
    }
    
    public void setFolderTitle(String title){
    	mEditText.setText(title);
    }
    
    public void setMarginTop(int spac){
    	 // Looked up on first use and cached. It needs the content view from onCreate.
    	 if(mLayout2 == null){
    		 mLayout2 = findViewById(R.id.layout2);
    	 }
    	 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLayout2.getLayoutParams();
    	 lp.topMargin = spac;
    	 mLayout2.setLayoutParams(lp);
    }
    
    public Button getButtonOk(){
        if(mButton == null){
        	mButton = (Button)findViewById(R.id.button);
        }
        return mButton;
   }
    
    public String getFolderNewTitle(){
    	// Leading and trailing spaces are dropped, so "  Work " gives "Work".
    	return mEditText.getText().toString().trim();
    }
    
    public abstract void prepareContent(RenameFolderDialogMiui dialog);
    
    public abstract void onCancel();
    
    @Override
    public void cancel(){
    	// Touching outside goes through here, so the subclass hears of every cancel before the
    	// dialog closes.
    	onCancel();
    	super.cancel();
    }
    
    public EditText getEditText(){
    	return this.mEditText;
    }
    
}
