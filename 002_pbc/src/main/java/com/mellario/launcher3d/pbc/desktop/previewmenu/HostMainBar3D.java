/*
 * Lays out a row of equal-width text tabs and tracks which one is highlighted. Clicking a tab
 * highlights it and sends its 1-based index, added to HostMain3D.MSG_MAIN_SHOW_DEFAULT, to the
 * parent. The click also appends a timestamped usage event to a shared list, which is then saved
 * to shared preferences. Highlighting swaps a tab between a normal and a selector nine-patch and
 * switches it to pre-rendered, slightly larger text in the focus color. initilize must run before
 * init or reset, because both walk the tabs it adds.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.PVMCache;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.BaseTextUtil;
import com.mellario.launcher3d.pbc.view.TextView3D;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.Util;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.view.config.View3DConfiguration;

class HostMainBar3D extends ViewGroup3D {
	
	/**
	 * Both backgrounds are shared by every tab and built only once, sized to the cell of the first
	 * layout.
	 */
	private NinePatch mNormalBg = null;
	private NinePatch mSelectorBg = null;

	public HostMainBar3D(String name, float width, float height) {
		super(name, width, height);
	}
	
	public void initilize(String[] mainBarTitles){
		initFocusView(mainBarTitles);
		reset();
	}
	
	private void initFocusView(String[] mainBarTitles){
		int count = mainBarTitles.length;
		// Cells split the width evenly. With a width of 720 and 4 titles, each tab is 180 wide at
		// x 0, 180, 360 and 540.
		float w = this.getWidth() / count;
		float h = this.getHeight();
		int textColor = Config.MAIN.loadMainBarTextColor();
		int textSize = Config.MAIN.loadMainBarTextSize();		
		if (mNormalBg == null) {
			mNormalBg = PVMCache.createNinePatchSelectorBg((int) w, (int) h,
					R.drawable.preview_main_bar_bg_normal);
		}
		if (mSelectorBg == null) {
			mSelectorBg = PVMCache.createNinePatchSelectorBg((int) w, (int) h,
					R.drawable.preview_main_bar_bg_selector);
		}
		for(int i=0;i<count;i++){
			View3DConfiguration config = new View3DConfiguration();
			config.textColor = textColor;
			config.textSize = textSize;
			config.textContent = mainBarTitles[i];
			FocusTextView3D fv = new FocusTextView3D("fv",w,h, config);
			// The listener mode is i + 1, so tabs are numbered from 1, matching the indexes
			// changeFocus and HostMain3D expect.
			fv.setOnClickListener(new FocusListener(i + 1));
			fv.setPosition(i * w,0);
			// Pre-renders the focused text two points larger than the normal text.
			fv.setFocusSize(2);
			fv.setPressBackground(mNormalBg);
			fv.setBackground(mNormalBg);
			this.addView(fv);
		}
	}
	
	public void init(int defaultFocus){
		changeFocus(defaultFocus);
	}
	
	public void reset(){
		changeFocus(-1);
	}
	
	/** 此处相当于切换按钮的效果
	 */
	private void changeFocus(int index){
		int numOfChild = this.getChildCount();
		// Counts only tab views, starting at 1, so any index below 1 or above the tab count
		// highlights none.
		int midx = 0;
		for(int i=0;i<numOfChild;i++){
			View3D view = this.getChildAt(i);
			if(view instanceof FocusTextView3D){
				midx++;
				((FocusTextView3D)view).setFocus(midx == index);
				if (midx == index) {
					// The press background follows the normal background, so pressing a tab does
					// not change its look.
					view.setBackground(mSelectorBg);
					((FocusTextView3D)view).setPressBackground(mSelectorBg);					
				} else {
					view.setBackground(mNormalBg);
					((FocusTextView3D)view).setPressBackground(mNormalBg);					
				}
			}
		}
	}
	
	class FocusListener implements OnClickListener{
		private int mode;
		public FocusListener(int mode){
			this.mode = mode;
		}
	
		@Override
		public void onClick(View3D target, float x, float y) {
			// Highlight first, then notify the parent, which forwards the code so the content
			// follows the chosen tab.
			changeFocus(mode);			
			sendMsg(HostMain3D.MSG_MAIN_SHOW_DEFAULT + mode);	

			// Each of the first three tabs records its own event type code, and every tab from 4
			// on shares one code. The whole list is saved again after each click.
			if(mode == 1){
				Log.v("", "XYZ,mode = 1");
				LauncherDataEventTime event = new LauncherDataEventTime(2,0,null,null,Util.getStringFormatDate());
				Util.mArrayList.add(event);
				Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
			}else if(mode == 2){
				Log.v("", "XYZ,mode = 2");
				LauncherDataEventTime event = new LauncherDataEventTime(5,0,null,null,Util.getStringFormatDate());
				Util.mArrayList.add(event);
				Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
			}else if(mode == 3){
				LauncherDataEventTime event = new LauncherDataEventTime(4,0,null,null,Util.getStringFormatDate());
				Util.mArrayList.add(event);
				Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
			}else{
				LauncherDataEventTime event = new LauncherDataEventTime(8,0,null,null,Util.getStringFormatDate());
				Util.mArrayList.add(event);
				Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
			}
		}
	}

	private void sendMsg(int code){
		// Without a parent the click is not reported, but the highlight still changes.
		if(mParent != null){
			mParent.onCtrlEvent(this, code);
		}
	}
	
	class FocusTextView3D extends TextView3D{
		/**
		 * Text in the focus color, drawn in place of the normal text while mHasFocusRegion is
		 * true.
		 */
		private TextureRegion mFocusRegion;
		private boolean mHasFocusRegion = false;

		public FocusTextView3D(String name, float width, float height,
				View3DConfiguration config) {
			super(name, width, height, config);
		}
		/**
		 * Releases any earlier focus texture so a repeated setFocusSize call does not keep the old
		 * one.
		 */
		private void disposeFocusTextureRegion(){
			if(mFocusRegion != null && mFocusRegion.getTexture() != null){
				mFocusRegion.getTexture().dispose();
				mFocusRegion.setTexture(null);
				mFocusRegion = null;
			}
			mHasFocusRegion = false;
		}
		public void setFocusSize(int diff){
			disposeFocusTextureRegion();
			View3DConfiguration config = new View3DConfiguration();
			config.textColor = mConfig.textColor;
			config.textSize = mConfig.textSize + diff;
			config.textContent = mConfig.textContent;
			int fcolor = Config.MAIN.loadMainBarTextColorFocus();
			// Focus text uses the focus color, the enlarged size and END truncation, within the
			// tab's width and height.
			Bitmap b = BaseTextUtil.createTextBitmap(mConfig.textContent, 1,
					fcolor, config.textSize, false, Typeface.DEFAULT, null,
					TextUtils.TruncateAt.END, 4, (int) this.getWidth(), (int) this.getHeight(),
					0, 0, 0, 0);
			mFocusRegion = new TextureRegion(new BitmapTexture(b, true));
		}
		public void setFocus(boolean focus){
			// Only flips the flag. The region from setFocusSize must already exist for the focused
			// text to appear.
			mHasFocusRegion = focus;
		}
		@Override
		protected void onDraw(SpriteBatch spriteBatch, float parentAlpha,
				boolean drawableBounds) {
			if(mHasFocusRegion){
				if(mFocusRegion != null){
					// Drawn at the bitmap's natural size, offset by the left and bottom padding,
					// and super.onDraw is skipped while focused.
					spriteBatch.draw(mFocusRegion,  
							this.getX() + mPaddingLeft, this.getY() + mPaddingBottom);
				}				
			}else{
				super.onDraw(spriteBatch, parentAlpha, drawableBounds);			
			}
		}
		
		@Override
		public void dispose() {
			super.dispose();
			// The focus texture is owned by this view, so it is released after the superclass
			// cleanup.
			if(mFocusRegion != null && mFocusRegion.getTexture() != null){
				mFocusRegion.getTexture().dispose();
				mFocusRegion.setTexture(null);
				mFocusRegion = null;
			}
		}
		
		
	}
}
