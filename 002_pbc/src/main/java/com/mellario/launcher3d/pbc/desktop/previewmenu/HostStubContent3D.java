/*
 * Holds one grid group for the stub, created on the first bind from the requested Mode and reused
 * for every later bind. clear disposes and removes the grid and nulls the field, so the next bind
 * can create a grid of a different Mode.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.util.ArrayList;

class HostStubContent3D extends ViewGroup3D {

    enum Mode {

        GRID1X1, GRID4X1, GRID4X3, GRID2X2
    }

    private ContentGroupBase3D mContent;

    public HostStubContent3D(String name, float width, float height) {
        super(name, width, height);
    }

    public void clear() {
        dispose();
        removeAllViews();
        mContent = null;
    }

    private void initilizeContent(Mode mode) {
        // Once a grid exists, the mode passed to later binds is ignored.
        if (mContent == null) {
            final float width = getWidth();
            final float height = getHeight();
            switch (mode) {
                case GRID1X1:
                    mContent = new ContentGroupView3D1X1("1x1", width, height);
                    break;
                case GRID4X1:
                    mContent = new ContentGroupView3D4X1("4x1", width, height);
                    break;
                case GRID4X3:
                    mContent = new ContentGroupView3D4X3("4x3", width, height);
                    break;
                case GRID2X2:
                    mContent = new ContentGroupView3D2X2("2x1", width, height);
                    break;
                default:
                    break;
            }
            addView(mContent);
        }
    }

    /**
     * Makes sure the grid exists, then binds the list's items in order.
     */
    public void bindViews(Mode mode, ArrayList<View3D> list) {
        initilizeContent(mode);
        for (View3D view : list) {
            mContent.bindItem(view);
        }
    }

    public void bindView(Mode mode, View3D view) {
        initilizeContent(mode);
        mContent.bindItem(view);
    }

}
