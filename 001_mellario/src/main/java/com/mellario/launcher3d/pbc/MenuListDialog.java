/*
 * Dialog around a ListView with two placements. The one-argument constructor docks a wide list at
 * the bottom centre. The positioned constructor pins a narrow list at a given window x and y, with
 * optional size and animation. onCreate sets the matching layout and then calls prepareContent,
 * where subclasses fetch the list through getListview and fill it.
 */
package com.mellario.launcher3d.pbc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.mellario.mopolauncher.R;

public abstract class MenuListDialog extends Dialog {
	private final int MENU_TYPE_NORMAL = 1;
	private final int MENU_TYPE_ABS = 2;
	/**
	 * Chosen by the constructor and read once in onCreate to pick the layout and placement.
	 */
	private int mType = MENU_TYPE_NORMAL;
	private ListView mListView;
	private int x=0,y=0,width=0,height=0;
	
    public MenuListDialog(Context context) {
    	super(context, R.style.DialogNoTitleStyle);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.AnimationDropDownUp);
        mType = MENU_TYPE_NORMAL;
    }
    
    /**
     * w and h only replace the window size when positive, so passing 0 keeps the size set by the
     * style and layout.
     */
    public MenuListDialog(Context context, int posX, int posY, int w, int h, boolean hasanim) {
    	super(context, R.style.DialogNoTitleStyle);
        setCanceledOnTouchOutside(true);
        mType = MENU_TYPE_ABS;
        if(hasanim){
        	getWindow().setWindowAnimations(R.style.AnimationDropDownUp);
        }
        x = posX;
        y = posY;
        width = w;
        height = h;
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mType == MENU_TYPE_NORMAL){
        	setContentView(R.layout.menu_list);
        	getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }else{
        	setContentView(R.layout.menu_list_narrow);
        	setPosition(x, y, width, height);
        }
        prepareContent(this);
    }
    
    private void setPosition(int posX, int posY, int w, int h) {
    	// With TOP|LEFT gravity, lp.x and lp.y are offsets from the window's top-left corner.
    	getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.y = posY;
		lp.x = posX;
		if(w > 0){
			lp.width = w;
		}
		if(h > 0){
			lp.height = h;
		}
		lp.horizontalMargin = 0;
		getWindow().setAttributes(lp);
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key closes the dialog, and the event is still passed to Dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss(); 
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Only works once onCreate has set the content view; the lookup is then cached.
     */
    public ListView getListview(){
    	if(mListView == null){
    		mListView = (ListView) findViewById(R.id.menu_list);
    	}
    	mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling to the ListView itself.
				return false;
			}
		});
    	return mListView;
    }
    
    public abstract void prepareContent(MenuListDialog dialog);
}
