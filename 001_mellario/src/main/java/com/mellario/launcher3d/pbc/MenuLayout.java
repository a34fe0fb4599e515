/*
 * Lays out menu item views as a grid of equal cells, MAX_NUM per row, each cell a quarter of the
 * screen width. setMenuItems inflates one view per MenuDataItem and tags each view with its item.
 * A click reads the tag back and reports the item's id to the listener. onMeasure forces every
 * child to one cell size, and onLayout places child i in column i%MAX_NUM and row i/MAX_NUM, with
 * rows half the view's height apart.
 */
package com.mellario.launcher3d.pbc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.mopolauncher.R;

import java.util.ArrayList;

public class MenuLayout extends LinearLayout{
	private ArrayList<MenuDataItem> mArrayList;
	private Context mContext;
	final int MAX_NUM = 4;//每一行为4个
	/**
	 * Cell width in pixels. Each constructor replaces it with the screen width divided by MAX_NUM,
	 * so a 1080 px wide screen gives 270.
	 */
	int itemWidth = 50;
	private OnMyItemClickListener mListen = null;
	
	public MenuLayout(Context context) {
		super(context);
		mContext = context;
		itemWidth = context.getResources().getDisplayMetrics().widthPixels/MAX_NUM;
	}
	
	public MenuLayout(Context context,AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		itemWidth = context.getResources().getDisplayMetrics().widthPixels/MAX_NUM;
	}
	
	public MenuLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		itemWidth = context.getResources().getDisplayMetrics().widthPixels/MAX_NUM;
	}
	
	
	public void setOnItemClickListener(OnMyItemClickListener listener){
		mListen = listener;
	}
	
	/**
	 * New item views are appended after any children already present. Order in the list decides
	 * grid position.
	 */
	public void setMenuItems(ArrayList<MenuDataItem> items){
		mArrayList = items;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int j = 0; j < mArrayList.size(); j++){
			View item = inflater.inflate(R.layout.menu_grid_item_vertical, null);
			ImageView img = (ImageView)item.findViewById(R.id.menuitemimage);
			img.setImageDrawable(mArrayList.get(j).mIcon);
			TextView text = (TextView)item.findViewById(R.id.menuitemtitle);
			text.setText(mArrayList.get(j).mString);
			// The tag carries the item so the shared click handler can recover its id.
			item.setTag(mArrayList.get(j));
			ImageView rightTopImg = (ImageView)item.findViewById(R.id.righttop);
			if(mArrayList.get(j).mRightTopIcon != null){
				rightTopImg.setImageDrawable(mArrayList.get(j).mRightTopIcon);
				rightTopImg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the corner slot's space, so items with and
				// without a corner icon lay out alike.
				rightTopImg.setVisibility(View.INVISIBLE);
			}
			addView(item);
			
			//点击事件
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListen != null){
						MenuDataItem data = (MenuDataItem) v.getTag();
						// The int id is widened to long. A view without a tag reports 0.
						mListen.onItemClick(v, data!=null?data.id:0);
					}
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int num = getChildCount();
		int totalWidth = 0;
		// Every cell takes the first child's height from the super.onMeasure pass, so all rows
		// match that child.
		int childheight = getChildAt(0).getMeasuredHeight();
		for(int i = 0; i < num; i++){
			View child = getChildAt(i);
			int width = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
			int height = MeasureSpec.makeMeasureSpec(childheight, MeasureSpec.EXACTLY);
			child.measure(width, height);
			
			// Only the first row adds to the width. With itemWidth 270, three items give 810 and
			// six give 1080.
			if(i < MAX_NUM){
				totalWidth += itemWidth;
			}
		}
		// Height comes straight from the parent's spec size, not from the children.
		setMeasuredDimension(totalWidth,MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int num = getChildCount();
		int h = b-t;
		for(int i = 0; i < num; i++){
			View child = getChildAt(i);
			// Rows sit half the layout height apart, so two rows fit. For example, with h=400
			// child 5 is in row 1 and offsetY is 200. A 150 px child gets (200-150)/2=25, so its
			// top is 225.
			int offsetY = i/MAX_NUM * h/2;
			int half = (h/2-child.getMeasuredHeight())/2;
			half += offsetY;
			// Column within the row. Child 5 with itemWidth 270 is in column 1, spanning x 270 to
			// 540.
			int index = i%MAX_NUM;
			Log.e("View", "View child.getMeasuredHeight()="+child.getMeasuredHeight());
			child.layout(itemWidth*index, half, itemWidth*(index+1), half+child.getMeasuredHeight());
		}
	}
	

	public interface OnMyItemClickListener{
		public void onItemClick(View view, long id);
	}
	
}
