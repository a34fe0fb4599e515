/*
 * Abstract paged view base that only forwards its name to PageView.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.mellario.widget.page.PageView;

/**
 * 抽象的3D分页组件类
 */
abstract class AbstractGroup3D extends PageView {

	public AbstractGroup3D(String name) {
		super(name);
	}

}
