/*
 * Builds a preview-menu tile. The tile has a background and an inner view that stacks a title
 * bitmap and an icon, centered vertically, under a full-size overlay used as a selection
 * highlight. The outer constructors differ in where the background comes from: a drawable resource
 * id or a ready NinePatch. They also differ in whether the icon and title come from resource ids
 * or from a given Bitmap, size and string. setSelectorBg and setSelectedVisible pass through to
 * that overlay, so the caller decides the highlight image and when it shows.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.BaseTextUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

public class HostCommonItems extends ViewGroup3D {
	ContentItemsView mContentView = null;
	
	Resources mRes = LauncherApplication.getInstance().getStyleResources();

	public HostCommonItems(String name, float width, float height,int bgId,int contentIconId,int contentTitleId,
			int textSize, int textColor) {
		super(name, width, height);	
		//从styleResource获得资源文件
		mContentView = new ContentItemsView(name + " content", textSize, textColor,contentIconId,contentTitleId, (int)width, (int)height);
		mContentView.setPosition(0, 0);
		mRes = LauncherApplication.getInstance().getStyleResources();
		// The resource type decides the background. A nine-patch drawable is converted with its
		// stretch areas. A plain bitmap is wrapped in a NinePatch with all borders zero, so the
		// whole image stretches. Any other drawable type leaves no background set here.
		Drawable d = mRes.getDrawable(bgId);
		if(d instanceof NinePatchDrawable) {
			setBackground(TextureRegionUtil.createNinePatchFromDrawable(d));
		}else if(d instanceof BitmapDrawable) {
			Texture t = new BitmapTexture(((BitmapDrawable)d).getBitmap(), true);
			setBackground(new NinePatch(t,0,0,0,0));
		}
		addView(mContentView);
	}
	public HostCommonItems(String name, float width, float height,NinePatch np,int contentIconId,int contentTitleId,
			int textSize, int textColor) {
		super(name, width, height);	
		//从styleResource获得资源文件
		mContentView = new ContentItemsView(name + " content", textSize, textColor,contentIconId,contentTitleId, (int)width, (int)height);
		mContentView.setPosition(0, 0);
		mRes = LauncherApplication.getInstance().getStyleResources();
		// The given nine-patch is used as is, with no resource lookup.
		setBackground(np);
		addView(mContentView);
	}
	public HostCommonItems(String name, float width, float height,NinePatch bgnp,Bitmap bitmap,int size,String title,
			int textSize, int textColor) {
		super(name, width, height);	
		mContentView = new ContentItemsView(name + " content", textSize, textColor,bitmap,size,title, (int)width, (int)height);
		mContentView.setPosition(0, 0);
		mRes = LauncherApplication.getInstance().getStyleResources();
		setBackground(bgnp);
		addView(mContentView);
	}
	
	public void setSelectorBg(NinePatch np){
		// The null check only matters if a setter runs before construction finishes, because every
		// constructor assigns the inner view.
		if(mContentView != null){
			mContentView.setSelectorBg(np);
		}
	}
	public void setSelectedVisible(boolean visible){
		if(mContentView != null){
			mContentView.setSelectedVisible(visible);
		}
	}
	
	/**内容中栏的每个内容项的view
	 * 主要包括一个图标，和一个文本
	 *
	 */
	private class ContentItemsView extends ViewGroup3D {
		private Resources mRes = null;
		//图标资源
		private Bitmap mContentIcon = null;
		//文本
		private Bitmap mContentTitle = null;
		private String mTextTitle = null;
		// 图标与文本间隔
		private int mGap = 0;
		/**
		 * Draws its texture stretched to whatever size is set, so the icon can be scaled to a
		 * fixed square by the bitmap-based constructor.
		 */
		private CommonIconView mIconView = null;
		/**
		 * Empty view covering the whole item; its background becomes the selection highlight and
		 * setSelectedVisible toggles it.
		 */
		private View3D mIconSelectedView = null;
		
		
		/**
		 * Resource-based variant. The icon is decoded from res_icon and keeps its natural pixel
		 * size, and the title text is read from res_text.
		 */
		public ContentItemsView(String name, int textSize, int textColor,int res_icon,int res_text, int width,
				int height) {
			super(name);
			mRes = LauncherApplication.getInstance().getStyleResources();
			// 获得图标的bitmap
			mContentIcon = BitmapFactory.decodeResource(mRes,  res_icon );
			// 获得标题文本
			mTextTitle = mRes.getText(res_text).toString();
			// Vertical space between the title and the icon, taken from the style resources.
			mGap = mRes.getDimensionPixelSize(R.dimen.preview_item_icon_text_gap);
			// The title is rendered once into a bitmap bounded by the item's width and height,
			// with marquee truncation, and then wrapped in a texture.
			mContentTitle = BaseTextUtil.createTextBitmap(mTextTitle, 1, textColor, textSize,
					false, Typeface.DEFAULT, null, TextUtils.TruncateAt.MARQUEE, 0, width, height, 0, 0,
					0, 0);
			this.setSize(width, height);
			// 定义图标的视图//等比率的拉伸
			mIconView = new CommonIconView(name + " icon", new BitmapTexture(mContentIcon, true));
			// Icon view takes the decoded bitmap's own pixel dimensions.
			mIconView.setSize(mContentIcon.getWidth(), mContentIcon.getHeight());
			//定义文本视图
			View3D titleView = new View3D(name + " title", new BitmapTexture(mContentTitle, true));
			titleView.setSize(titleView.getWidth(), titleView.getHeight());
			// 计算内容的起始点
			float totalContentHeight = mIconView.getHeight() + titleView.getHeight() + mGap;
			// Centers the title, gap and icon as one block. For example, height 200, icon 96,
			// title 40 and gap 8 give a total of 144, so startY is 28.
			float startY = (this.getHeight() - totalContentHeight) / 2;
			//添加到布局中
			addView(titleView);
			titleView.setPosition((this.getWidth() - titleView.getWidth()) / 2, startY);
			addView(mIconView);
			// Continuing that example, the title sits at y 28 and the icon at y 76 (28 + 8 + 40),
			// so the icon is offset past the title in y; both are centered horizontally.
			mIconView.setPosition((this.getWidth() - mIconView.getWidth()) / 2, startY+mGap+titleView.getHeight());
            //选中状态视图
			mIconSelectedView = new View3D("selected View");
			mIconSelectedView.setSize(this.getWidth(), this.getHeight());
			mIconSelectedView.setPosition(0, 0);
			// Added after the title and icon, and spans the full item area.
			addView(mIconSelectedView);
		}

		/**
		 * Same layout as the resource variant, but it takes an already loaded bitmap and a literal
		 * title string.
		 */
		public ContentItemsView(String name, int textSize, int textColor,Bitmap bitmap,int size,String title, int width,
				int height) {
			super(name);
			mRes = LauncherApplication.getInstance().getStyleResources();
			// 获得图标的bitmap
			mContentIcon = bitmap;
			// 获得标题文本
			mTextTitle = title;
			mGap = mRes.getDimensionPixelSize(R.dimen.preview_item_icon_text_gap);
			mContentTitle = BaseTextUtil.createTextBitmap(mTextTitle, 1, textColor, textSize,
					false, Typeface.DEFAULT, null, TextUtils.TruncateAt.MARQUEE, 0, width, height, 0, 0,
					0, 0);
			this.setSize(width, height);
			// 定义图标的视图//等比率的拉伸
			mIconView = new CommonIconView(name + " icon", new BitmapTexture(mContentIcon, true));
			// Unlike the resource variant, the icon is forced to a size-by-size square whatever
			// the bitmap's own dimensions are.
			mIconView.setSize(size, size);
			//定义文本视图
			View3D titleView = new View3D(name + " title", new BitmapTexture(mContentTitle, true));
			titleView.setSize(titleView.getWidth(), titleView.getHeight());
			// 计算内容的起始点
			float totalContentHeight = mIconView.getHeight() + titleView.getHeight() + mGap;
			float startY = (this.getHeight() - totalContentHeight) / 2;
			//添加到布局中
			addView(titleView);
			titleView.setPosition((this.getWidth() - titleView.getWidth()) / 2, startY);
			addView(mIconView);
			mIconView.setPosition((this.getWidth() - mIconView.getWidth()) / 2, startY+mGap+titleView.getHeight());
            //选中状态视图
			mIconSelectedView = new View3D("selected View");
			mIconSelectedView.setSize(this.getWidth(), this.getHeight());
			mIconSelectedView.setPosition(0, 0);
			addView(mIconSelectedView);
		}

		//设置选中状态下的背景
		public void setSelectorBg(NinePatch np){
			// Only the overlay's background changes; the icon and title are untouched.
			mIconSelectedView.setBackground(np);
		}
		//选中状态下背景是否显示
		public void setSelectedVisible(boolean visible){
			mIconSelectedView.setVisible(visible);
		}
		@Override
		protected void onDraw(SpriteBatch spriteBatch, float parentAlpha, boolean drawableBounds) {
			super.onDraw(spriteBatch, parentAlpha, drawableBounds);
		}
	}
	private class CommonIconView extends View3D{

		public CommonIconView(String name, Texture texture) {
			super(name, texture);
		}
		@Override
		protected void onDraw(SpriteBatch spriteBatch, float parentAlpha,
				boolean drawableBounds) {
			// Draws the whole region scaled to the view's current width and height, and draws
			// nothing when there is no region.
			if (mTextureRegion != null) {
				spriteBatch.draw(mTextureRegion, getX() , getY(), getWidth(), getHeight());
			}
		}
	}  
}
