/*
 * Renders one widget entry of the preview menu as a 3D view: the widget title, its span as text
 * such as 4x2, and a preview icon scaled to fit above them. The constructor measures both strings
 * and bakes them into text textures. It then fits the icon into 80% of the view box and sets equal
 * top and bottom padding so the icon and the two text rows sit centered vertically. onDraw stacks
 * the span text at the bottom, the title above it and the icon on top, each centered horizontally.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.ReflectUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.View3D;
import com.mellario.view.config.View3DConfiguration;

public class ContentWidgetPreView3D extends View3D {

	private WidgetShortcutInfo mAppWidgetInfo;
	private TextureRegion mTitleRegion;
	private TextureRegion mLayoutRegion;
	private TextureRegion mIconRegion;
	private float mIconRealWidth;
	private float mIconRealHeight;
	private String mTitleText;
	private String mLayoutText;
	private int mTextSize = 18;
	private int mTextColor;
	private View3DConfiguration mConfig;
	/**
	 * Height of both text rows together, twice the span row height; both strings use one text size
	 * and so measure the same font height.
	 */
	private int mTextRectHeight;
	
	/**
	 * Extra pixels added to each measured text height (mTempTop) and width (mTempLeft) when sizing
	 * the text textures.
	 */
	private int mTempTop = 4;
	private int mTempLeft = 0;

	private void loadConfiguration() {
		// A fresh View3DConfiguration supplies padding, text size and color, so every instance
		// starts from the same defaults.
		mConfig = new View3DConfiguration();
		mPaddingTop = mConfig.top;
		mPaddingLeft = mConfig.left;
		mPaddingRight = mConfig.right;
		mPaddingBottom = mConfig.bottom;
		mTextSize = mConfig.textSize;
		mTextColor = mConfig.textColor;
	}

	public ContentWidgetPreView3D(String name, WidgetShortcutInfo info,
			Bitmap bitmap, float rectWidth, float rectHeight) {
		super(name, rectWidth, rectHeight);
		mAppWidgetInfo = info;
		initilize();

		// makeIcon reads mTextRectHeight and the config padding, so initilize must run before it.
		makeIcon(rectWidth * 0.8f, rectHeight * 0.8f, bitmap);

		// Example: height 200, fitted icon 100 and text rows 40 give 30 top and bottom; this
		// replaces the config padding that makeIcon used.
		mPaddingBottom = mPaddingTop = (int) ((getHeight() - mIconRealHeight - mTextRectHeight) / 2);
	}

	private void initilize() {
		loadConfiguration();
		mTitleText = mAppWidgetInfo.title;
		// Span text, e.g. spanX 4 and spanY 2 give "4x2".
		StringBuffer sb = new StringBuffer();
		sb.append(mAppWidgetInfo.spanX);
		sb.append("x");
		sb.append(mAppWidgetInfo.spanY);
		mLayoutText = sb.toString();

		float[] titleData = new float[2];
		float[] layoutData = new float[2];
		measureText(mTitleText, titleData, mTextSize);
		measureText(mLayoutText, layoutData, mTextSize);

		int rectWidth = (int) (titleData[0] + mTempLeft);
		int rectHeight = (int) (titleData[1] + mTempTop);

		View3DConfiguration vc = new View3DConfiguration();
		vc.textSize = mTextSize;
		vc.textColor = mTextColor;
		vc.textContent = mTitleText;
		mTitleRegion = TextureRegionUtil.createTextureRegionWithText(rectWidth,
				rectHeight, Bitmap.Config.ARGB_8888, vc);

		rectWidth = (int) (layoutData[0] + mTempLeft);
		rectHeight = (int) (layoutData[1] + mTempTop);
		vc.textContent = mLayoutText;
		mLayoutRegion = TextureRegionUtil.createTextureRegionWithText(rectWidth,
				rectHeight, Bitmap.Config.ARGB_8888, vc);

		mTextRectHeight = rectHeight * 2;
	}

	private void measureText(String text, float[] data, int size) {
		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTextSize(size);

		Paint.FontMetrics fm = tp.getFontMetrics();
		float width = tp.measureText(text);
		// Bottom minus top of the font metrics is the full line box, not the glyphs of this
		// string, so any two strings at one size get the same height.
		float height = fm.bottom - fm.top;

		data[0] = width;
		data[1] = height;
	}

	private void makeIcon(float rectWidth, float rectHeight, Bitmap bitmap) {
		PackageManager pm = LauncherApplication.getInstance()
				.getPackageManager();
		Drawable d = null;
		if (mAppWidgetInfo != null) {
			if (mAppWidgetInfo.provider != null) {
				int icon = mAppWidgetInfo.icon;

				// Above API level 10 the provider's previewImage resource id is read by
				// reflection; a non-zero value replaces the icon id, and the chosen id is stored
				// on the item either way.
				if (Build.VERSION.SDK_INT > 10) {
					Integer tmp = (Integer) ReflectUtil.reflectField(AppWidgetProviderInfo.class,
							mAppWidgetInfo.appWidgetInfo, "previewImage");
					if (tmp != null && tmp != 0) {
						icon = tmp;
					}
					
					mAppWidgetInfo.previewImage = icon;
				}

				// The resource is looked up in the provider's package; d stays null when there is
				// no provider or PackageManager cannot resolve the id.
				d = pm.getDrawable(
						mAppWidgetInfo.provider.getPackageName(), icon, null);
			}
		}

		// The drawable supplies the size, or the bitmap when there is no drawable; the texture is
		// built from the bitmap passed in.
		int iconWidth = d != null ? d.getIntrinsicWidth() : bitmap.getWidth();
		int iconHeight = d != null ? d.getIntrinsicHeight() : bitmap.getHeight();
		float widthCriterion = rectWidth - mPaddingLeft - mPaddingRight;
		float heightCriterion = rectHeight - mTextRectHeight - mPaddingTop
				- mPaddingBottom;
		// Scale first to fit the width, then shrink more if the scaled height is still too tall.
		// Example: a 200x100 icon with width limit 100 and height limit 40 gets 0.5 from width, 50
		// still exceeds 40, so scale becomes 0.4, giving 80x40. Icons that already fit keep scale
		// 1 and are never enlarged.
		float scale = 1;
		if (iconWidth > widthCriterion) {
			scale = widthCriterion / (float) iconWidth;
		}

		if ((iconHeight * scale) > heightCriterion) {
			scale = heightCriterion / (float) iconHeight;
		}

		if (scale != 1) {
			// The int sizes are truncated after multiplying by the float scale.
			iconWidth *= scale;
			iconHeight *= scale;
		}

		mIconRealWidth = iconWidth;
		mIconRealHeight = iconHeight;
		mIconRegion = new TextureRegion(new BitmapTexture(bitmap));
	}

	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean pIsPause) {
		float left = 0;
		if (mTitleRegion != null) {
			left = (getWidth() - mTitleRegion.getRegionWidth()) / 2;
			// The title sits half a text rect above the bottom padding, directly over the span row
			// drawn at mPaddingBottom.
			batch.draw(mTitleRegion, left, mPaddingBottom + (mTextRectHeight / 2));
		}

		if (mLayoutRegion != null) {
			left = (getWidth() - mLayoutRegion.getRegionWidth()) / 2;
			batch.draw(mLayoutRegion, left, mPaddingBottom);
		}

		if (mIconRegion != null) {
			left = (getWidth() - mIconRealWidth) / 2;
			// Drawn at the fitted size rather than the bitmap's own size, just above both text
			// rows.
			batch.draw(mIconRegion, left, mPaddingBottom + mTextRectHeight,
					mIconRealWidth, mIconRealHeight);
		}
	}

	@Override
	public ContentWidgetPreView3D clone() {
		// The copy constructor shares the source's texture regions and item record; only the
		// background and tag 0 get new objects.
		ContentWidgetPreView3D icon3DObj = new ContentWidgetPreView3D(this);
		if (getBackground() != null) {
			icon3DObj.setBackground(new NinePatch(getBackground()));
		}
		icon3DObj.setX(getX());
		icon3DObj.setY(getY());
		icon3DObj.setSize(getWidth(), getHeight());

		if (mAppWidgetInfo instanceof WidgetShortcutInfo) {
			WidgetShortcutInfo info = new WidgetShortcutInfo(mAppWidgetInfo);
			icon3DObj.setTag(0, info);
			// The copied record gets id -1, so the clone's tag never carries the source's id.
			info.id = -1L;
		}
		
		return icon3DObj;
	}
	
	public ContentWidgetPreView3D(ContentWidgetPreView3D icon) {
		// Builds no new textures: every field, including the regions and padding, is taken over
		// from icon as it stands.
		super(icon.getName());
		setSize(icon.getWidth(), icon.getHeight());
		mConfig = icon.mConfig;
		mAppWidgetInfo = icon.mAppWidgetInfo;
		mTextSize = icon.mTextSize;
		mTextColor = icon.mTextColor;
		mTextRectHeight = icon.mTextRectHeight;
		mTitleText = icon.mTitleText;
		mLayoutText = icon.mLayoutText;
		mTitleRegion = icon.mTitleRegion;
		mLayoutRegion = icon.mLayoutRegion;
		mIconRegion = icon.mIconRegion;
		mIconRealWidth = icon.mIconRealWidth;
		mIconRealHeight = icon.mIconRealHeight;
		mPaddingTop = icon.mPaddingTop;
		mPaddingLeft = icon.mPaddingLeft;
		mPaddingRight = icon.mPaddingRight;
		mPaddingBottom = icon.mPaddingBottom;
	}

	public void setItemInfo(ItemInfo itemInfo) {
		// Any ItemInfo that is not a WidgetShortcutInfo fails this cast with ClassCastException.
		mAppWidgetInfo = (WidgetShortcutInfo) itemInfo;
	}
	
	public ItemInfo getItemInfo() {
		return mAppWidgetInfo;
	}

}
