/*
 * A two-state image button that draws its select image while pressed and its normal image
 * otherwise. Touch down turns the selected state on, and up or cancel turns it off. Its bounds are
 * taken from the normal image's size plus padding. Disposing it disposes the textures behind both
 * images.
 */
package com.mellario.launcher3d.pbc.view;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;

public class ImageButton extends View3D {
	private TextureRegion normalImage;
	private TextureRegion selectImage;
	private boolean mSelectState=false;//是否被选中
	/**
	 * Both regions are loaded from resource ids through TextureRegionUtil, and the bounds are then
	 * sized to the normal image.
	 */
	public ImageButton(String name,int normalid,int selectid) {
		super(name);
		initView(normalid,selectid);
	}
	public ImageButton(String name,TextureRegion normalid,TextureRegion selectid) {
		super(name);
		this.normalImage=normalid;
		this.selectImage=selectid;
		// The select image should match the normal image's size, because only the normal image
		// sets the bounds.
		setBounds(getX(), getY(), normalImage.getRegionWidth()+mPaddingLeft+mPaddingRight, normalImage.getRegionHeight()+mPaddingTop+mPaddingBottom);
		
		Log.v("", "DEV,132,x="+selectImage.getRegionX()+",y="+selectImage.getRegionY()+",width="+selectImage.getRegionWidth()+",height="+selectImage.getRegionHeight());
		
	}
	
	private void initView(int normalid,int selectid)
	{
		normalImage =  TextureRegionUtil.createTextureRegionFromRes(normalid);
		selectImage =  TextureRegionUtil.createTextureRegionFromRes(selectid);
		setBounds(getX(), getY(), normalImage.getRegionWidth()+mPaddingLeft+mPaddingRight, normalImage.getRegionHeight()+mPaddingTop+mPaddingBottom);
	}
	
	/**
	 * Draws nothing unless both images are present; the chosen image is drawn at its own region
	 * size, offset by the left and bottom padding.
	 */
	private void drawImage(final SpriteBatch batch, float parentAlpha,boolean t, boolean selectstate)
	{
		
		if(normalImage!=null && selectImage!=null)
		{
			if(selectstate)
			{
				batch.draw(selectImage, this.getX()+mPaddingLeft, this.getY()+mPaddingBottom, selectImage.getRegionWidth(), selectImage.getRegionHeight());
			}
			else
			{
				batch.draw(normalImage, this.getX()+mPaddingLeft, this.getY()+mPaddingBottom, normalImage.getRegionWidth(), normalImage.getRegionHeight());
			}
			Log.v("", "DEV,132=L="+mPaddingLeft+",R="+mPaddingRight+",T="+mPaddingTop+",B="+mPaddingBottom);
		}
	}
	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha,boolean t) {
		drawImage(batch,parentAlpha,t,mSelectState);
		super.onDraw(batch, parentAlpha,t);
	}

	@Override
	protected void addTouchEvent(TouchEvent ev) {
		// 0: down, 3: cancel, 1: up
		if(ev.getAction() == TouchEvent.ACTION_DOWN){
			mSelectState = true;
		}else if(ev.getAction() == TouchEvent.ACTION_CANCEL||ev.getAction() == TouchEvent.ACTION_UP){
			mSelectState = false;
		}
		// Every touch event, moves included, requests a redraw.
		invalidate();
		super.addTouchEvent(ev);
	}
	/**
	 * Lets callers set the pressed look directly; the next touch down, up or cancel overwrites it.
	 */
	public void setSelectState(boolean selectstate)
	{
		mSelectState=selectstate;
		invalidate();
	}
	
	@Override
	public void dispose() {
		if (normalImage != null) {
			// Disposes the region's whole Texture, not only the region, and nulls the field so a
			// later dispose call skips it.
			normalImage.getTexture().dispose();
			normalImage = null;
		}
		if (selectImage != null) {
			selectImage.getTexture().dispose();
			selectImage = null;
		}
		super.dispose();
	}
}
