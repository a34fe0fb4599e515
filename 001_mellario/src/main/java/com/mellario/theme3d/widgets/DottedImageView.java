/*
 * Draws an image with an optional red dot in its top-right corner. setDotShowable sets a flag and
 * forces a redraw, and onDraw paints the dot over the image while the flag is set. In silent
 * update mode the flag keeps its last value.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellario.theme3d.R;
import com.mellario.theme3d.updater.AppUpdater;

public class DottedImageView extends ImageView{
	
	private boolean mDotShowable=false;
	private Drawable mRedDotDrawable=null;

	public DottedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRedDotDrawable=this.getResources().getDrawable(R.drawable.red_dot);
		}
		

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(mDotShowable){
			// The dot takes its intrinsic size, pinned to the top edge and the measured right
			// edge. For example, a 100 px wide view and a 12 px dot give bounds 88 to 100 across
			// and 0 to 12 down.
			mRedDotDrawable.setBounds(getMeasuredWidth()-mRedDotDrawable.getIntrinsicWidth(), 0, 
					getMeasuredWidth(), mRedDotDrawable.getIntrinsicHeight());
			mRedDotDrawable.draw(canvas);
		}
	}

	public void setDotShowable(boolean dotShowable){
		// the dot is never shown in update mode 2
		if(AppUpdater.getUpdateMode() != AppUpdater.UPDATE_MODE_SILENT)
		{
			mDotShowable = dotShowable;
			// Redraws so the dot appears or disappears at once.
			invalidate();
			requestLayout();
		}
	}
	
	public boolean getDotShowable()
	{
		return mDotShowable;
	}
}
