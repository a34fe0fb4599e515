/*
 * ViewGroup3D subclass that adds only a tag-taking constructor.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.mellario.view.ViewGroup3D;

public class DragView3D extends ViewGroup3D {

	public DragView3D(String tag) {
		super(tag);
	}

}
