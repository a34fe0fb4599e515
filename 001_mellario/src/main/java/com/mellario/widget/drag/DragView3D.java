/*
 * Empty group that holds the dragged views so they move as one.
 */
package com.mellario.widget.drag;

import com.mellario.view.ViewGroup3D;

// 拖动时作为拖动控件的容器
public class DragView3D extends ViewGroup3D {

    public DragView3D(String name) {
        super(name);
    }
}
