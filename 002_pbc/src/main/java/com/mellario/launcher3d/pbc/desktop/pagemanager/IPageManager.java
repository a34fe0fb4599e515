/*
 * Contract shared by the page-manager pager and its pages for handing views over, reading the
 * current index and showing with animation.
 */
package com.mellario.launcher3d.pbc.desktop.pagemanager;

import com.mellario.view.View3D;

import java.util.List;

public interface IPageManager {
	public int getCurrentPageIndex();
	public List<View3D> getTransDatas();
	public void setTransDatas(List<View3D> list);
	public void showWithAnimation(int currentPage);
	public void hideWithAnimation(int currentPage);
}
