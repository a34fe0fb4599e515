/*
 * Creates a WidgetHost whose id is derived from a style name's hash, and fetches the system widget
 * manager.
 */
package com.mellario.launcher3d.pbc.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;

public class WidgetUtil {
	public static AppWidgetHost getWidgetHost(Context c, String styleName) {
		int hostId = styleName.hashCode();
		// Multiplying by the sign makes the id non-negative, and the same style name always yields
		// the same id.
		hostId = (int) (Math.signum(hostId) * hostId);
		return new WidgetHost(c, hostId);
	}
	
	public static AppWidgetManager getWidgetManager(Context c) {
		return AppWidgetManager.getInstance(c);
	}
}
