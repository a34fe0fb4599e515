/*
 * Base for one tappable tile in the page manager that wraps a single child view of type T and
 * turns touches into control messages for its parent. A tap sends MSG_ITEM_ON_CLICK_DEFAULT. A
 * long press first stores the touch point, in parent coordinates, as this view's tag and then
 * sends MSG_ITEM_ON_LONG_CLICK_DEFAULT. Subclasses decide whether the nine-patch background is
 * drawn and how notify reacts.
 */
package com.mellario.launcher3d.pbc.desktop.pagemanager;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.lang.reflect.ParameterizedType;

public abstract class PageManagerItemView3D<T extends View3D> extends
		ViewGroup3D {

	public static final int MSG_ITEM_DEFAULT = 100;
	public static final int MSG_ITEM_ON_CLICK_DEFAULT = 101;
	public static final int MSG_ITEM_ON_CLICK_SET_HOME = 102;
	public static final int MSG_ITEM_ON_CLICK_DELETE_PAGE = 103;
	public static final int MSG_ITEM_ON_LONG_CLICK_DEFAULT = 104;

	private T mView;

	/**
	 * Shared by every instance; the first item that draws a background fills it from PMCache.
	 */
	private static NinePatch mNinePatch = null;

	protected PageManagerItemView3D(String name) {
		super(name);
		initVaribles();
		setClickable(true);
		setTransformEnable(true);
	}

	protected PageManagerItemView3D(String name, float width, float height) {
		super(name, width, height);
		initVaribles();
		setClickable(true);
		setTransformEnable(true);
	}

	@Override
	public boolean onInterceptTouchEvent(TouchEvent event) {
		return true;
	}

	/**
	 * Runs from the constructor, so a subclass's isNeedDrawBackgound executes before that
	 * subclass's own fields are initialized and must not rely on them.
	 */
	private void initVaribles() {
		if (isNeedDrawBackgound()) {
			if (mNinePatch == null) {
				mNinePatch = PMCache.getItemBgNp();
			}
			setBackground(mNinePatch);
		}
	}

	public void setFocus(boolean focus) {
		if (focus) {
			setBackground(PMCache.getItemBgFocusNp());
		} else {
			setBackground(mNinePatch);
		}
	}

	public abstract boolean isNeedDrawBackgound();

	public void setView(View3D view) {
		// The unchecked cast does not check T at runtime, so a view of another type is accepted
		// here and only fails, if at all, where it is used as T.
		mView = (T) view;
		addView(mView);
	}

	public T getView() {
		return mView;
	}

	public abstract void notify(int what, int arg);

	public Class<T> getGenericTypeClass() {
		// Reads T from the type argument of the direct superclass. This works only when the
		// concrete class extends PageManagerItemView3D directly with a concrete type; otherwise
		// one of the casts throws.
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) ((ParameterizedType) this.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		return clazz;
	}

	public boolean tap(float x, float y, int count, int button) {
		mParent.onCtrlEvent(this, PageManagerItemView3D.MSG_ITEM_ON_CLICK_DEFAULT);
		return true;
	}
	
	public boolean longPress(float x, float y) {
		// mPoint is converted in place, so the tag holds where the press happened in the parent's
		// space for whoever handles the long-click message.
		mPoint.set(x, y);
		toParentCoordinates(mPoint);
		setTag(new Vector2(mPoint.x, mPoint.y));
		mParent.onCtrlEvent(this, PageManagerItemView3D.MSG_ITEM_ON_LONG_CLICK_DEFAULT);
		return true;
	}
}
