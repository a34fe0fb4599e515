/*
 * Desktop widget view whose reflection is a second WidgetView3D. The reflection is built on a
 * fresh LauncherAppWidgetInfo with the same widget id and provider, shares this view's hostView,
 * background, position and size, and copies the cell position, span and screen. It gets id -1L and
 * the shared reflection alpha.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.view.ReflectView3D;
import com.mellario.launcher3d.pbc.view.WidgetView3D;

public class MWidgetView3D extends WidgetView3D {
	public MWidgetView3D(String name, LauncherAppWidgetInfo info) {
		super(name, info);
	}

	@Override
	public ReflectView3D createReflectView() {
		LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(itemInfo.appWidgetId, itemInfo.provider);
		WidgetView3D widget = new WidgetView3D(getName(), info);
		if (getBackground() != null) {
			widget.setBackground(getBackground());
		}
		widget.setOrigin(getOriginX(), getOriginY(), getOriginZ());
		widget.setX(getX());
		widget.setY(getY());
		widget.setSize(getWidth(), getHeight());
		widget.setTag(false);

		// 直接传递hostView
		widget.hostView = hostView;

		// 拷贝itemInfo内属性
		ItemInfo _info = (ItemInfo)widget.getTag(0);
		// Reads the ItemInfo stored in tag slot 0 of the new widget and copies grid position, span
		// and screen into it.
		_info.cellX = itemInfo.cellX;
		_info.cellY = itemInfo.cellY;
		_info.spanX = itemInfo.spanX;
		_info.spanY = itemInfo.spanY;
		_info.screen = itemInfo.screen;
		_info.id = -1L;
		
		// 所有倒影图标透明度必须一致
		widget.setColor(MIconView3D.REFLECT_ALPHA, MIconView3D.REFLECT_ALPHA, MIconView3D.REFLECT_ALPHA,
				MIconView3D.REFLECT_ALPHA);
		return widget;
	}
	
}
