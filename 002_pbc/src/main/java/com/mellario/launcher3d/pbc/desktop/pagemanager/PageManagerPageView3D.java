/*
 * A pager that spreads page-manager items over PageManagerView3D pages, each holding up to nine
 * children. setTransDatas puts each view it is handed into the first page with room and creates a
 * page through createNewPage when every page is full. getTransDatas collects and detaches the
 * views of all pages in page order. As a drag source, it records each item that asks to be dragged
 * and asks its parent to start the drag.
 */
package com.mellario.launcher3d.pbc.desktop.pagemanager;

import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;
import com.mellario.widget.page.PageView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageManagerPageView3D extends PageView implements IPageManager,
		DropTarget3D, DragSource3D {

	protected ArrayList<View3D> mDragLists = new ArrayList<View3D>();

	public PageManagerPageView3D(String name) {
		super(name);
		setTransformEnable(true);
	}

	@Override
	public boolean onCtrlEvent(View3D obj, int arg) {
		boolean result = false;
		switch (arg) {
		case DragSource3D.MSG_ADD_DRAGLIST:
			// an item is about to be dragged: remember it and pass the drag on
			mDragLists.add(obj);
			Object tag = obj.getTag();
			setTag(tag);
			// The dragged item's tag is copied onto this view, and the parent is sent MSG_START_DRAG with
			// this view as the source.
			result = mParent.onCtrlEvent(this, DragSource3D.MSG_START_DRAG);
			break;
		default:
			result = super.onCtrlEvent(obj, arg);
			break;
		}
		return result;
	}

	@Override
	public ArrayList<View3D> getDragList() {
		return mDragLists;
	}

	public List<View3D> getTransDatasInternal() {
		// Every child is cast to PageManagerView3D, and each page's getTransDatas removes its
		// views, so after this call the pages are empty but still attached.
		ArrayList<View3D> list = new ArrayList<View3D>();
		for (int i = 0; i < getChildCount(); i++) {
			PageManagerView3D view = (PageManagerView3D) getChildAt(i);
			List<View3D> l = view.getTransDatas();
			list.addAll(l);
		}
		return list;
	}

	private void setTransDatasInternal(List<View3D> list) {
		for (View3D view : list) {
			addInScreen(view);
		}
	}

	/**
	 * Scans the pages in order and stops at the first one with fewer than nine children; if none
	 * has room, or there is no page yet, a new page is appended. Example: with pages holding 9 and
	 * 4 views, the next view goes to the second page; with pages holding 9 and 9, a third page is
	 * made.
	 */
	private void addInScreen(View3D view) {
		if (view != null) {
			PageManagerView3D screen = null;
			boolean canAdd = false;
			for (int i = 0; i < getChildCount(); i++) {
				View3D v = getChildAt(i);
				if (v instanceof PageManagerView3D) {
					screen = (PageManagerView3D) v;
					if (screen.getChildCount() < 9) {
						canAdd = true;
						break;
					}
				}
			}
			ArrayList<View3D> l = new ArrayList<View3D>();
			l.add(view);
			if (canAdd) {
				screen.setTransDatas(l);
			} else {
				screen = createNewPage();
				addView(screen);
				screen.setTransDatas(l);
			}
		} else {
			ULog.e("test", "addInScreen view is null");
		}
	}

	protected abstract PageManagerView3D createNewPage();

	/**
	 * Each page's tweens are stopped before the pages are detached.
	 */
	public void clear() {
		for (int i = 0; i < getChildCount(); i++) {
			PageManagerView3D view = (PageManagerView3D) getChildAt(i);
			view.clear();
		}
		removeAllViews();
	}

	private void showWithAnimationInternal(int currentPageIndex) {
		// nine items per page
		int whichPage = currentPageIndex / 9;
		// Example: index 13 gives page 1 and slot 4. That page is shown and animated from slot 4;
		// every other page is hidden and laid out with LAYOUT_DEFAULT.
		int whichIndex = currentPageIndex % 9;
		for (int i = 0; i < getChildCount(); i++) {
			PageManagerView3D view = (PageManagerView3D) getChildAt(i);
			if (i == whichPage) {
				view.show();
				view.showWithAnimation(whichIndex);
			} else {
				view.hide();
				view.layout(PageManagerView3D.LAYOUT_DEFAULT);
			}
		}
	}

	@Override
	public int getCurrentPageIndex() {
		// Delegates to the page at the pager's current position, which must exist and be a
		// PageManagerView3D.
		return ((PageManagerView3D) getChildAt(getCurrentPage()))
				.getCurrentPageIndex();
	}

	@Override
	public List<View3D> getTransDatas() {
		return getTransDatasInternal();
	}

	@Override
	public void setTransDatas(List<View3D> list) {
		setTransDatasInternal(list);
	}

	@Override
	public void showWithAnimation(int currentPageIndex) {
		showWithAnimationInternal(currentPageIndex);
	}

	@Override
	public void hideWithAnimation(int currentPageIndex) {
		// NO CODE HERE
	}

}
