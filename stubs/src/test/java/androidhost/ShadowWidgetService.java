package androidhost;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's app-widget service on top of Robolectric's: like the device, it lists
 * the providers that the app's manifest declares, and it ignores an update for an id that no host
 * has bound (Robolectric's own throws).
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

    @Implementation
    @Override
    protected List<AppWidgetProviderInfo> getInstalledProviders() {
        List<AppWidgetProviderInfo> list = new ArrayList<AppWidgetProviderInfo>(super.getInstalledProviders());
        Context app = RuntimeEnvironment.getApplication();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)) {
            if (r.activityInfo.metaData != null && r.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                list.add(read(app, r.activityInfo));
            }
        }
        return list;
    }

    private static AppWidgetProviderInfo read(Context app, ActivityInfo receiver) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(receiver.packageName, receiver.name);
        info.providerInfo = receiver;
        try {
            XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // Only these three attributes are read, unlike Android, which also fills resizeMode,
            // updatePeriodMillis, previewImage and more from this XML; the rest stay at their
            // defaults.
            TypedArray a = app.getResources().obtainAttributes(xml,
                    new int[] { android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout });
            info.minWidth = a.getDimensionPixelSize(0, 0);
            info.minHeight = a.getDimensionPixelSize(1, 0);
            info.initialLayout = a.getResourceId(2, 0);
            a.recycle();
        } catch (Exception e) {
            // An unreadable provider XML fails the whole listing here, whereas Android logs it and
            // leaves that provider out.
            throw new IllegalStateException("bad appwidget-provider of " + info.provider, e);
        }
        return info;
    }
}
