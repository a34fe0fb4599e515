/*
 * A ViewGroup3D that turns transforms on when it is built and always reports itself as 3D-rotated.
 */
package com.mellario.launcher3d.pbc.desktop.hotseat;

import com.mellario.view.ViewGroup3D;

public class ViewGroupOBJ3D extends ViewGroup3D {
	
	public ViewGroupOBJ3D() {
		this(null);
		init();
	}
	
	public ViewGroupOBJ3D(String name) {
		super(name);
		init();
	}

	private void init() {
		setTransformEnable(true);
	}
	
	public boolean is3dRotation() {
		return true;
	}
	
}
