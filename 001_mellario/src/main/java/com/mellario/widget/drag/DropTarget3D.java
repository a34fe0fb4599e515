/*
 * Receives drag callbacks from DragLayer3D, which casts each target to View3D and passes points in
 * the target's local space; the last argument is 0, or -1 for onDragOver.
 */
package com.mellario.widget.drag;

import com.mellario.view.View3D;

import java.util.ArrayList;

public interface DropTarget3D {

	void onDragEnter( ArrayList<View3D> dragList, float x, float y, int clickCount ); 
	
	boolean onDragOver( ArrayList<View3D> dragList, float x, float y, int clickCount ); 

	void onDragExit( ArrayList<View3D> dragList, float x, float y, int clickCount ); 
	
	boolean onDrop( ArrayList<View3D> dragList, float x, float y, int clickCount );
	
	boolean pointerInAbs(float x, float y);
}
