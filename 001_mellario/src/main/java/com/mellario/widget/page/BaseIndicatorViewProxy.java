/*
 * Passes setPageInfo straight through to the base class and adds no behaviour.
 */
package com.mellario.widget.page;

public abstract class BaseIndicatorViewProxy extends BaseIndicatorView {
    
    public BaseIndicatorViewProxy(String name) {
        super(name);
    }

    @Override
    protected void setPageInfo(int curPage, int pageCount) {
        super.setPageInfo(curPage, pageCount);
    }
}
