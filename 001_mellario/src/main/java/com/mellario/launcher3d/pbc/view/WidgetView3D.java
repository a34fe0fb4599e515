/*
 * Shows an Android system widget inside the 3D scene. A WidgetHostView renders the widget into a
 * bitmap cache, and onDraw copies it into a BitmapTexture. The states INITIAL, START, SUCCESS and
 * END hand that work between the GL thread and Android through SendMsgToAndroid, with bmpLock
 * guarding the finished bitmap. Touches are rebuilt as MotionEvents and passed to the host view as
 * MotionEventPool indexes. A long click starts a drag, and before a host view exists the shared
 * nine-patch is drawn instead.
 */
package com.mellario.launcher3d.pbc.view;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.widget.WidgetHostView;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;

import java.util.ArrayList;

/**
 * Widget View，显示桌面的系统Widget
 */
public class WidgetView3D extends ReflectView3D implements View3D.OnClickListener,View3D.OnTouchListener,View3D.OnLongClickListener
{
	/**
	 * Static, so one placeholder nine-patch is shared by every widget view.
	 */
	public static NinePatch mNinePatchRegion;
	public static int HOSTVIEW_REQUEST_UPDATE_INITIAL = 0;
	public static int HOSTVIEW_REQUEST_UPDATE_SUCCESS = 1;
	public static int HOSTVIEW_REQUEST_UPDATE_START = 2;
	/**
	 * Gives END the value 3, one past START (2), so the four states are 0 to 3.
	 */
	public static int HOSTVIEW_REQUEST_UPDATE_END = HOSTVIEW_REQUEST_UPDATE_START + 1;
	private final String TAG = "Widget";
    private final boolean DEBUG = false;
	/**
	 * 用于显示系统Widget的容器.
	 */
	public WidgetHostView hostView = null;
	/**
	 * 系统Widget的贴图缓存.
	 */
	private BitmapTexture texture = null;

	/**
	 * 贴图Region,系统Widget的贴图会放入该Region中显示.
	 */
	private TextureRegion region = new TextureRegion();

	/**
	 * Uptime of the latest touch down; click events reuse it as their down time.
	 */
	private long downTime = 0;

	public void setReflectViewTexture(NinePatch reflectTexture)
	{
		// Writes the static field, so calling this on any instance changes the placeholder for all
		// of them.
		this.mNinePatchRegion = reflectTexture;
	}

	protected LauncherAppWidgetInfo itemInfo;

	/**
	 * Each get obtains a new MotionEvent and puts it in the first free slot of the list. The index,
	 * not the event, is passed on, and getEvent resolves it back and frees the slot; its caller
	 * recycles the event. MAX_EVENT only sets the initial capacity. The GL thread fills slots and
	 * the main thread frees them, so both methods hold the class lock.
	 */
	public static class MotionEventPool
	{
		private static int MAX_EVENT = 10;

		/**
		 * A null entry marks a free slot, and the list grows only when no null remains.
		 */
		private static ArrayList<MotionEvent> mEvents = new ArrayList<MotionEvent>(MAX_EVENT);

		@SuppressLint("Recycle")
		private static MotionEvent create(long downTime, long eventTime, int action, float x, float y)
		{
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
			int free = mEvents.indexOf(null);
			if (free < 0)
			{
				mEvents.add(event);
			} else
			{
				mEvents.set(free, event);
			}
			return event;
		}

		public static synchronized int get(long downTime, long eventTime, int action, float x, float y)
		{
			MotionEvent event = create(downTime, eventTime, action, x, y);
			// MotionEvent uses identity equality, so this returns the slot create just filled.
			return mEvents.indexOf(event);
		}

		public static synchronized MotionEvent getEvent(int index)
		{
			// set returns the element it replaces, so one call both reads the event and frees its
			// slot.
			return mEvents.set(index, null);
		}
	}
	/**
	 * 设置Widget小部件的大小
	 * @param spanX 桌面Cell的Span横向数量
	 * @param spanY 桌面Cell的Span纵向数量
	 */
	public void setSizeByCellXY(int spanX, int spanY)
	{
		// Span times the desktop cell size, truncated, e.g. spanX 2 with cells 120.5 wide gives
		// 241.
		int w = (int) (spanX * Config.sDesktopCellInfo.getWidth());
		int h = (int) (spanY * Config.sDesktopCellInfo.getHeight());
		setSize(w, h);
	}
	
	/**
	 * 根据Span数量计算宽度
	 * @param spanX 桌面Cell的Span横向数量
	 */
	private int getWidth(int spanX)
	{
		int w = (int) (spanX * Config.sDesktopCellInfo.getWidth());
		return w;
	}
	
	/**
	 * 根据Span数量计算高度
	 * @param spanY 桌面Cell的Span纵向数量
	 */
	private int getHeight(int spanY)
	{
		int h = (int) (spanY * Config.sDesktopCellInfo.getHeight());
		return h;
	}
	/**
	 * Pixel size of the most recently received widget bitmap.
	 */
	private int newWidth;
	private int newHeight;
	public WidgetView3D(String name, LauncherAppWidgetInfo widget2DInfo)
	{
		super(name);
		itemInfo = widget2DInfo;
		setTag(0, itemInfo);
		// Sized to the full span before any widget bitmap exists, so the placeholder covers the
		// widget's cells.
		setSizeByCellXY(widget2DInfo.spanX, widget2DInfo.spanY);
		initWidgetView3D();
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha,boolean t)
	{
		if (hostView == null)
		{
			if (mNinePatchRegion != null)
			{
				mNinePatchRegion.draw(batch, getX(), getY(), getWidth(), getHeight());
			}
		} else
		{
			// A new render is requested when the widget reports updates, no usable texture exists,
			// or nothing was requested yet, unless a finished bitmap is already waiting.
			if (hostView != null && (hostView.mUpdatedTimes > 0 || texture == null || texture.isDisposed() || hostView.mUpdatedState == HOSTVIEW_REQUEST_UPDATE_INITIAL)
					&& hostView.mUpdatedState != HOSTVIEW_REQUEST_UPDATE_SUCCESS)
			{
				hostView.mUpdatedState = HOSTVIEW_REQUEST_UPDATE_START;
				SendMsgToAndroid.getSysWidgetView(hostView);
			}
			// The bitmap cache is read under the host view's lock while its state is SUCCESS, and
			// the state then moves to END so the same bitmap is uploaded only once.
			synchronized (hostView.bmpLock)
			{
				if (hostView.mUpdatedState == HOSTVIEW_REQUEST_UPDATE_SUCCESS)
				{
					hostView.mUpdatedState = HOSTVIEW_REQUEST_UPDATE_END;
					// The old texture is released before the new one is created from the cached
					// bitmap.
					if (texture != null) texture.dispose();
					texture = new BitmapTexture(hostView.mCustomCache);

					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					region.setTexture(texture);
					region.setRegion(0, 0, texture.getWidth(), texture.getHeight());
					newWidth = hostView.mCustomCache.getWidth();
					newHeight  = hostView.mCustomCache.getHeight();
					int realWidth=getWidth(itemInfo.spanX);
					int realHeight=getHeight(itemInfo.spanY);
					int displayWidth = newWidth;
					int displayHeight = newHeight;
					
					// Scales the bitmap down to fit the span, keeping its aspect ratio, e.g.
					// 400x200 into 300x300 gives 300x150 and 200x400 gives 150x300.
					if(displayWidth>realWidth)
					{
						displayWidth=realWidth;
						displayHeight=(newHeight*displayWidth)/newWidth;
					}
					if(displayHeight>realHeight)
					{
						displayHeight=realHeight;
						displayWidth=(newWidth*displayHeight)/newHeight;
					}
					// Uses the current size before setSize, shifting the position by half the
					// shrink so the smaller widget stays centred in its cells.
					setPosition(getX()+(getWidth()-displayWidth)/2, getY()+(getHeight()-displayHeight)/2, getZ());
					setSize(displayWidth,displayHeight);
					// The origin is moved to the new centre so scale and rotation turn about the
					// middle.
					setOrigin(getWidth()/2, getHeight()/2, getOriginZ());
				}
			}
			if (texture != null && !texture.isDisposed())
			{
				if(!isTransformEnable()){
					batch.draw(region, getX(), getY(), getWidth(), getHeight());
				}else{
					// With transforms on, the region is drawn with origin, scale and getRotationX
					// as its rotation.
					batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotationX());
				}
			}
		}
	}

	@Override
	public void dispose()
	{
		if (texture != null) texture.dispose();
	}

	private void initWidgetView3D()
	{
		setOnTouchListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public boolean onTouch(View3D v,TouchEvent ev)
	{
		// 0: down
		if (ev.getAction() == TouchEvent.ACTION_DOWN)
		{
			// downTime is set on down and kept for the rest of the gesture. The event time passed
			// on is read from the same uptime clock.
			downTime = SystemClock.uptimeMillis();
		}
		if (itemInfo.hostView != null)
		{
			// y is flipped from the scene's y-up coordinates to Android's y-down, and the
			// TouchEvent action code is passed through unchanged as the MotionEvent action.
			int action = MotionEventPool.get(downTime, SystemClock.uptimeMillis(), ev.getAction(), ev.getX(), getHeight() - ev.getY());
			SendMsgToAndroid.dispatchMotionEvent(itemInfo.hostView, action);
		}
		return false;
	}

	@Override
	public void onClick(View3D v, float x, float y)
	{
		// 1: up
		int action = MotionEventPool.get(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, getHeight() - y);
		SendMsgToAndroid.dispatchMotionEvent(itemInfo.hostView, action);
	}

	@Override
	public boolean onLongClick(View3D v, float x, float y)
	{
		// 3: cancel
		int action = MotionEventPool.get(0, 0, MotionEvent.ACTION_CANCEL, x, getHeight() - y);
		SendMsgToAndroid.dispatchMotionEvent(itemInfo.hostView, action);
		//更新画面
		SendMsgToAndroid.getSysWidgetView(hostView);
		Log.v("click", " icon3d onLongClick:" + getName() + " x:" + x + " y:" + y);
		mPoint.x = x;
		mPoint.y = y;
		// The long-press point is converted to parent coordinates and stored as the tag, then the
		// parent is asked to put this view on the drag list.
		toParentCoordinates(mPoint);
		setTag(new Vector2(mPoint.x, mPoint.y));
		return getParent().onCtrlEvent(this, DragSource3D.MSG_ADD_DRAGLIST);
	}
	
	@Override
	public ReflectView3D createReflectView()
	{
		// The copy gets fresh item info built from only the widget id and provider, and the cell,
		// span and screen values are copied in below.
		WidgetView3D widget = new WidgetView3D(getName(),new LauncherAppWidgetInfo(itemInfo.appWidgetId, itemInfo.provider));
		if(getBackground() != null)widget.setBackground(getBackground());
		widget.setOrigin(getOriginX(), getOriginY(), getOriginZ());
		widget.setX(getX());
		widget.setY(getY());
		widget.setSize(getWidth(), getHeight());
		widget.setTag(false);
		ItemInfo _info = (ItemInfo) widget.getTag(0);
		_info.cellX=itemInfo.cellX;
		_info.cellY=itemInfo.cellY;
		_info.spanX=itemInfo.spanX;
		_info.spanY=itemInfo.spanY;
		_info.screen=itemInfo.screen;
		_info.id=-1L;
		return widget;
	}
}
