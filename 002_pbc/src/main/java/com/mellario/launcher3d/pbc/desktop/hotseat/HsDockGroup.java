/*
 * Builds the dock bar: one HsDockGridView that fills the whole group, has a single row of
 * Config.DockbarConfig.sCellCountX cells and takes its padding from the same config. bindItems and
 * bindItem turn each FolderInfo into a dock folder icon and each ShortcutInfo into a dock icon
 * view, then hand the view to the grid. Drag callbacks are passed to visible children that
 * implement DropTarget3D, with the point converted to this group's local space. Control events go
 * straight up to the parent.
 */
package com.mellario.launcher3d.pbc.desktop.hotseat;

import com.mellario.launcher3d.pbc.desktop.util.FolderViewUtil;
import com.mellario.launcher3d.pbc.desktop.util.ViewUtil;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class HsDockGroup extends ViewGroupOBJ3D implements DragSource3D,DropTarget3D {

	private HsDockGridView mDockGridView;
	
	/**
	 * Leaves mDockGridView null, so every method that delegates to the grid needs the other
	 * constructor.
	 */
	public HsDockGroup(String name) {
		super(name);
	}
	
	public HsDockGroup(String name,float width,float height){
		super(name);
		setPosition(0, 0);
		setSize(width, height);
		int top = Config.DockbarConfig.sTopPadding;
		int left = Config.DockbarConfig.sLeftPadding;
		int right = Config.DockbarConfig.sRightPadding;
		int bottom = Config.DockbarConfig.sBottomPadding;
		mDockGridView = new HsDockGridView("DockGridView", width, height, Config.DockbarConfig.sCellCountX, 1);
		// Arguments go in the order top, left, right, bottom, which is not the order the locals
		// were read in.
		mDockGridView.setPaddings(top, left, right, bottom);
		addView(mDockGridView);
	}

	public void addbackToOriginalPosition(View3D v,int pa){
		mDockGridView.addbackToOriginalPosition(v,pa);
	}
	
	public void bindItems(ArrayList<ItemInfo> items) {
		for(ItemInfo item:items){
			bindItem(item);
		}
	}

	/**
	 * FolderInfo is checked first; an item that is neither type is skipped without error.
	 */
	public void bindItem(ItemInfo item) {
		if(item instanceof FolderInfo){
			FolderInfo folderInfo = (FolderInfo)item;
			FolderIcon3D folderIcon3D = FolderViewUtil.createMFolderIcon3DDockbar(folderInfo);
			mDockGridView.bindView(folderIcon3D);
		}else if(item instanceof ShortcutInfo){
			ShortcutInfo si = (ShortcutInfo) item;
			IconView3D view = ViewUtil.createIconView3DDockbar(si);
			mDockGridView.bindView(view);
		}
	}
	
	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
		// The hit test passes the incoming x and y to pointerInAbs, while the child gets the local
		// point and -1 in place of the screen. Children are tried in index order, and the first
		// one that is visible, under the pointer and accepts the drop ends the loop with true.
		int count = getChildCount();
        for (int i=0; i<count; i++) {
        	View3D child = getChildAt(i);
        	if(child instanceof DropTarget3D){
        		DropTarget3D target = (DropTarget3D)child;
                // mPoint is reset from x and y on each pass because parentToLocalCoordinates
                // overwrites it in place.
                mPoint.set(x, y);
                parentToLocalCoordinates(mPoint);
                boolean flag = target.pointerInAbs(x, y);
                if(flag && ((View3D)target).isVisible() && target.onDrop(dragList, mPoint.x, mPoint.y,-1)){
                	return true;
                }
        	}
        }
		return false;
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
		// Uses the same hit test and local point as onDrop and stops at the first child that
		// accepts.
		int count = getChildCount();
        for (int i=0; i<count; i++) {
        	View3D child = getChildAt(i);
        	if(child instanceof DropTarget3D){
        		DropTarget3D target = (DropTarget3D)child;
                mPoint.set(x, y);
                parentToLocalCoordinates(mPoint);
                boolean flag = target.pointerInAbs(x, y);
                if(flag && ((View3D)target).isVisible() && target.onDragOver(dragList, mPoint.x, mPoint.y,-1)){
                	return true;
                }
        	}
        }
		return false;
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
		// There is no early stop: every visible drop-target child under the pointer is told about
		// the enter.
		int count = getChildCount();
        for (int i=0; i<count; i++) {
        	View3D child = getChildAt(i);
        	if(child instanceof DropTarget3D){
        		DropTarget3D target = (DropTarget3D)child;
                mPoint.set(x, y);
                parentToLocalCoordinates(mPoint);
                boolean flag = target.pointerInAbs(x, y);
                if(flag && ((View3D)target).isVisible()){
                	target.onDragEnter(dragList, mPoint.x, mPoint.y,-1);
                }
        	}
        }
	}
	
	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
		// There is no pointer test here, so every visible drop-target child is told about the
		// exit, including one the pointer has already left.
		int count = getChildCount();
        for (int i=0; i<count; i++) {
        	View3D child = getChildAt(i);
        	if(child instanceof DropTarget3D){
        		DropTarget3D target = (DropTarget3D)child;
                mPoint.set(x, y);
                parentToLocalCoordinates(mPoint);
                if(((View3D)target).isVisible()){
                	target.onDragExit(dragList, mPoint.x, mPoint.y,-1);
                }
        	}
        }
	}

	@Override
	public boolean onCtrlEvent(View3D view, int action) {
		boolean result = false;
		// Both branches forward the event to the parent unchanged, so this group never consumes a
		// control event itself.
		switch (action) {
		case DragSource3D.MSG_ADD_DRAGLIST:
			result = mParent.onCtrlEvent(view, action);
			break;
		default:
			result = mParent.onCtrlEvent(view, action);
		}
		return result; 
	}

	@Override
	public ArrayList<View3D> getDragList() {
		// Reports no drag list of its own.
		return null;
	}

	@Override
	public void onDropCompleted(View3D view, boolean successful) {
	}

	public void checkError() {
		mDockGridView.checkError();
	}
	
	public void removePackage(ArrayList<String> packageLists) {
		mDockGridView.removePackage(packageLists);
	}
}
