package androidhost;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the device's app-widget service on top of Robolectric's: like the device, it
 * ignores an update for an id that no host has bound (Robolectric's own throws).
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetService extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        try {
            getViewFor(appWidgetId);
        } catch (NullPointerException unbound) {
            return;
        }
        super.updateAppWidget(appWidgetId, views);
    }
}
