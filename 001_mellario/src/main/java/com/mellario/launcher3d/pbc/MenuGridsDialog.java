/*
 * Bottom-anchored dialog that inflates a grid layout and gives subclasses its MenuLayout container
 * through prepareContent during onCreate. Subclasses fill the grid with setMenuItems and
 * setOnItemClickListener. Both forward to the container and do nothing until onCreate has looked
 * it up. On show the content is stretched to the display width and a quarter of the screen height.
 * The menu key closes the dialog.
 */
package com.mellario.launcher3d.pbc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mellario.launcher3d.pbc.util.DisplayUtil;
import com.mellario.mopolauncher.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public abstract class MenuGridsDialog extends Dialog {
	private View mContentView = null;
	private Display mDisplay = null;
	private MenuLayout mMenuContainer;
	private Context mContext;
	
	public MenuGridsDialog(Context context) {
		super(context, R.style.DialogNoTitleStyle);
		mContext = context;
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.AnimationDropDownUp);
		mDisplay = getWindow().getWindowManager().getDefaultDisplay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated with a null parent, so its layout params come from the window only after show
		// attaches it.
		mContentView = getLayoutInflater().inflate(R.layout.menu_grid, null);
		setContentView(mContentView);
		mMenuContainer = (MenuLayout) mContentView.findViewById(R.id.menucontainer);
		// The container is already looked up here, so subclasses can call setMenuItems from
		// prepareContent.
		prepareContent(this);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	public void setOnItemClickListener(MenuLayout.OnMyItemClickListener listener){
		if(mMenuContainer != null){
			mMenuContainer.setOnItemClickListener(listener);
		}
	}
	
	public void setMenuItems(ArrayList<MenuDataItem> items){
		if(mMenuContainer != null){
			mMenuContainer.setMenuItems(items);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key closes the dialog, and the event is still handed on to Dialog.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public View getView(){
		if(mContentView != null){
			return mContentView;
		}
		return null;
	}
	
	@Override
	public void show() {
		// super.show() runs onCreate the first time, so mContentView exists before its params are
		// read below. The cast relies on the window placing it in a FrameLayout.
		super.show();
		FrameLayout.LayoutParams layoutParams=(android.widget.FrameLayout.LayoutParams)mContentView.getLayoutParams();
		layoutParams.width = mDisplay.getWidth();
		// If DisplayUtil.getScreenHeight() returns 1920, the menu is 480 px tall.
		layoutParams.height = DisplayUtil.getScreenHeight()/4;
		mContentView.setLayoutParams(layoutParams);
	}
	
	public abstract void prepareContent(MenuGridsDialog dialog);
}
