/*
 * Abstract base for 3D view groups that track page scrolling: it turns on transforms at
 * construction and implements every page-scroll callback as an empty method. Subclasses override
 * only the events they react to.
 */
package com.mellario.launcher3d.pbc.desktop.effect3d;

import com.mellario.view.ViewGroup3D;
import com.mellario.widget.page.PageView;

public abstract class AbsCubeView extends ViewGroup3D implements PageView.PageViewScrollListener, IPageScrollListener{

    public AbsCubeView(String name) {
        super(name);
        setTransformEnable(true);
    }

    @Override
    public void onPageBeginMoving() {
    }
    
    @Override
    public void onPageStartMoving() {
    }

    @Override
    public void onPageEndMoving() {
    }

    @Override
    public void pageViewScroll(float deltaXRatio, float deltaYRatio,
            int curPage, int pageCount) {
        
    }

    @Override
    public void onCurrentPageChanged(int currentPage) {
        
    }
}
