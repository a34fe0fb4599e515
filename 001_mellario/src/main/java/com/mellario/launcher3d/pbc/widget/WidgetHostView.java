/*
 * Renders an app widget's children into an off-screen ARGB bitmap, mCustomCache, which other code
 * reads under bmpLock, instead of drawing them on screen. Ordinary draw passes only count pending
 * updates in mUpdatedTimes. buildCustomCache turns mIsCustomDrawing off for one dispatchDraw into
 * the cache, which resets the count and marks the state as success. Invalidations and draws ask
 * libGDX to render another frame. setWidget links this view and a WidgetView3D both ways, and the
 * static helpers report a cell span to the provider as a size in dp.
 */
package com.mellario.launcher3d.pbc.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;

import com.badlogic.gdx.Gdx;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.util.DisplayUtil;
import com.mellario.launcher3d.pbc.view.WidgetView3D;
import com.mellario.mopolauncher.R;

public class WidgetHostView extends AppWidgetHostView {

	/**
	 * Guards mIsCustomDrawing so a framework draw never sees the flag while the cache is being
	 * painted.
	 */
	private Object customDrawLock = new Object();
	private Canvas mCanvas = new Canvas();

	public Object bmpLock = new Object();
	public Bitmap mCustomCache = null;
	
	/**
	 * True except inside buildCustomCache; while it is true, dispatchDraw paints nothing.
	 */
	private boolean mIsCustomDrawing = true;
	
	private WidgetView3D widget = null;
	/**
	 * Counts invalidations and skipped draws since the last paint into the cache.
	 */
	public long mUpdatedTimes = 0;
	public int  mUpdatedState = WidgetView3D.HOSTVIEW_REQUEST_UPDATE_INITIAL;
	
	private LayoutInflater mInflater;
	public WidgetHostView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	protected View getErrorView() {
		return mInflater.inflate(R.layout.appwidget_error, this, false);
	}
	public WidgetView3D getWidget() {
		return widget;
	}
	
	@SuppressLint("InlinedApi") 
	public void setWidget(WidgetView3D widget) {
		
		// Widgets from the com.mellario.musicwidget package keep their current layer type; every
		// other widget gets a hardware layer on Honeycomb and later.
		boolean find = false;
		if (widget !=null ) {
			LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getTag(0);
			if (info != null && info.provider != null && 
					"com.mellario.musicwidget".equals(info.provider.getPackageName())) {
				find = true;
			}
		}

		if (!find && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		this.widget = widget;
		this.widget.hostView = this;

	}
	
	public boolean buildCustomCache() {
		synchronized (bmpLock) {
			boolean success = false;
			final int width = getWidth();
			final int height = getHeight();
			// A cache whose size no longer matches the view is recycled so that a new one is made
			// below, e.g. a 200x100 cache is replaced once the view is 300x100.
			if (mCustomCache != null
					&& (width != mCustomCache.getWidth() || height != mCustomCache.getHeight())
					&& !mCustomCache.isRecycled()) {
				mCustomCache.recycle();
				mCustomCache = null;
			}
			
			// With a zero width or height, as before the first layout, no bitmap is made and false
			// is returned.
			if (width > 0 && height > 0) {
				if (mCustomCache == null) {
					mCustomCache = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
				}

				if (mCustomCache != null) {
					if (mCanvas != null)
						mCanvas.setBitmap(mCustomCache);

					// CLEAR mode wipes every pixel to transparent whatever the color, so the
					// previous frame does not show through.
					mCanvas.drawColor(0xFFFF0000, PorterDuff.Mode.CLEAR);
					// The flag is dropped only for this one call so that dispatchDraw paints the
					// children into the cache, and it is set back before the lock is released.
					synchronized (customDrawLock) {
						mIsCustomDrawing = false;
						dispatchDraw(mCanvas);
						mIsCustomDrawing = true;
						if (Gdx.graphics != null)
							Gdx.graphics.requestRendering();
							
					}

					success = true;
				}
			}
			return success;
		}
	}
	
	@Override
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
		mUpdatedTimes++;
		if (Gdx.graphics != null)
			Gdx.graphics.requestRendering();

		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		synchronized (customDrawLock) {
			if (!mIsCustomDrawing) {
				super.dispatchDraw(canvas);
				mUpdatedTimes = 0;
				mUpdatedState = WidgetView3D.HOSTVIEW_REQUEST_UPDATE_SUCCESS;
			} else {
				mUpdatedTimes++;
			}

			if (Gdx.graphics != null)
				Gdx.graphics.requestRendering();
		}
	}
	
	private static Point getWidgetSizeRanges(int spanX, int spanY, Point size) {
		if (size == null) {
			size = new Point();
		}
		
		// Span times the cell size in pixels, divided by density, gives dp, e.g. 2 cells of 160 px
		// at density 2.0 give 160.
		size.x = (int) (spanX*Config.sDesktopCellInfo.getWidth()/DisplayUtil.getDensity());
		size.y = (int) (spanY*Config.sDesktopCellInfo.getHeight()/DisplayUtil.getDensity());
		return size;
	}
	
	/**
	 * 更新widget的尺寸
	 * @param widgetView
	 * @param spanX 所占的格子数
	 * @param spanY
	 */
	public static void updateWidgetSizeRanges(AppWidgetHostView widgetView, int spanX, int spanY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && widgetView != null) {
			Point p = new Point();
			getWidgetSizeRanges(spanX, spanY, p);
			// Min and max are the same, so the provider sees one fixed size.
			widgetView.updateAppWidgetSize(null, p.x, p.y, p.x, p.y);
		}

	}
}
