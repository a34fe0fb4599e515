/*
 * Contract for a drag origin: it hands its views to the layer, learns whether the drop succeeded
 * and carries custom drag data, with negative message codes for listeners.
 */
package com.mellario.widget.drag;

import com.mellario.view.View3D;

import java.util.ArrayList;

public interface DragSource3D {

    // 拖动开始
    public static final int MSG_START_DRAG = -10000;

    // 添加拖动列表
    public static final int MSG_ADD_DRAGLIST = -10001;

    // 拖动过区域
    public static final int MSG_DRAG_OVER = -10002;
    
    // 拖动结束
    public static final int MSG_DRAG_END = -10003;
    
    // 拖动列表
    public ArrayList<View3D> getDragList();

    /**
     * DragLayer3D passes the first dragged view here, not the drop target.
     */
    public void onDropCompleted(View3D target, boolean success);
    
    // 获取自定义拖动的数据
    public Object getTag();

}
