/*
 * Hosts app widgets for the launcher so that every view it creates for a widget is a
 * WidgetHostView. createFakeView builds such a view straight through onCreateView and binds it to
 * the given id and provider info itself.
 */
package com.mellario.launcher3d.pbc.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.mellario.launcher3d.pbc.util.ULog;

public class WidgetHost extends AppWidgetHost {
	private static String TAG = "WidgetHost";
	private static final boolean DEBUG = true;
	
	public WidgetHost(Context context, int hostId) {
		super(context, hostId);
		if (DEBUG) {
			ULog.d(TAG, "WidgetHost constructor hostId=" + hostId);
		}
	}
	
	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
			AppWidgetProviderInfo appWidget) {
		if (DEBUG) {
			ULog.d(TAG, "WidgetHost onCreateView appWidgetId=" + appWidgetId);
		}
		return new WidgetHostView(context);
	}

	public AppWidgetHostView createFakeView(Context c, int appWidgetId, AppWidgetProviderInfo info) {
		AppWidgetHostView view = onCreateView(c, appWidgetId, info);
		// onCreateView alone returns a view with no widget attached, so the id and provider info
		// are bound by hand before returning it.
		view.setAppWidget(appWidgetId, info);
		
		return view;
	}
}
