/*
 * Robolectric tests of the weather app: its home-screen widget, the service that refreshes it on
 * time ticks, the city search screen with text search and location lookup, and the launcher's own
 * weather item that mirrors the widget. Each test starts the local WeatherServer and reads stored
 * city state through Util's preference accessors. storeCity writes that state as an earlier fetch
 * would. Clicks that start a service are followed by running that service and opening the activity
 * it started. LauncherHost.await polls until background results appear in widget views or toasts.
 */
package com.mellario.publicweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.LauncherHost;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatas;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.view.WidgetView3D;
import com.mellario.mopolauncher.R;
import com.mellario.view.View3D;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidhost.ShadowGeocoderPlaces;
import serverhost.WeatherServer;

/** The weather widget, its service, the city search and the launcher's own weather widget. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    private Application app;
    /**
     * Shadow of the app's widget manager; createWidget and getViewFor give each test a widget and
     * its current views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the refresh, search and locate paths fetch from it.
        WeatherServer.start();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        ShowInfo.setCityId(null); // a new process: nothing read from the preferences yet
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, so a failed equality
        // check still shows a message.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The state the app stores after an earlier fetch for a city. */
    private void storeCity(String id, String name) {
        Util.setPreferenceCityId(app, id);
        Util.setPreferenceCityName(app, name);
        // The weather code and temperatures are fixed so that a widget built from this state shows
        // its condition before any refresh.
        Util.setPreferenceWeatherCode(app, "32");
        Util.setPreferenceHighTemp(app, "1");
        Util.setPreferenceLowTemp(app, "0");
    }

    @Test
    public void widgetShowsTimeAndStoredCityAndRefreshFetchesItsWeather() {
        int none = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        // With no city stored, the city field shows the hint string.
        assertEquals(app.getString(R.string.widget_textview_hint), text(widgets.getViewFor(none), R.id.widget_city));
        storeCity("1002", "Shanghai");
        int id = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        View w = widgets.getViewFor(id);
        assertEquals("Shanghai", text(w, R.id.widget_city));
        assertEquals("Sunny", text(w, R.id.widget_weather_str));
        // The date must be a three-letter day, a three-letter month and a day number, for example
        // "Mon, Jan 5".
        assertTrue(text(w, R.id.widget_date), text(w, R.id.widget_date).matches("\\w{3}, \\w{3} \\d+"));
        // The minute digit is an image. Its source resource id must lie in the widget_time_0 to
        // widget_time_9 range, which relies on those ids being consecutive.
        int minute = shadowOf(((ImageView) w.findViewById(R.id.widget_time_minute_2)).getDrawable()).getCreatedFromResId();
        assertTrue(minute >= R.drawable.widget_time_0 && minute <= R.drawable.widget_time_9);

        w.findViewById(R.id.widget_refresh).performClick();
        // Refresh fetches in the background, so the test waits for the new condition; the server's
        // answer for this city is Cloudy at 22 to 28 degrees.
        LauncherHost.await(() -> "Cloudy".equals(text(widgets.getViewFor(id), R.id.widget_weather_str)));
        assertEquals("22\u00B0~28\u00B0", text(widgets.getViewFor(id), R.id.widget_weather_temp));
        assertEquals("Weather updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceRefreshesTimeEachTickAndWeatherAfterSixHours() throws Exception {
        storeCity("1007", "Harbin");
        // Records a fresh successful request so that the first tick only updates the time and
        // leaves Sunny in place.
        Util.setRequestSuccessTime(app);
        int id = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        // The enabled broadcast makes the widget start WeatherService; the assertion checks that a
        // start was recorded and run.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, Weather.class));
        assertNotNull(LauncherHost.runStartedService(WeatherService.class));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the tick before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "mellario.weather.widget.time.refresh".equals(i.getAction())));
        assertEquals("Sunny", text(widgets.getViewFor(id), R.id.widget_weather_str));

        // Moves the stored success time back six hours, using the yyyyMMddHH number form, so a
        // stamp for hour 14 becomes hour 8 of that day. The next tick then finds the weather due
        // and fetches Snow for Harbin.
        app.getSharedPreferences("data.preferences", 0).edit()
                .putLong("request_success_time", Long.parseLong(new SimpleDateFormat("yyyyMMddHH", Locale.US)
                        .format(new Date(System.currentTimeMillis() - 6 * 3600000L)))).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        LauncherHost.await(() -> "Snow".equals(text(widgets.getViewFor(id), R.id.widget_weather_str)));
        assertEquals("-18\u00B0~-5\u00B0", text(widgets.getViewFor(id), R.id.widget_weather_temp));
    }

    @Test
    public void cityAreaOpensSearchAndPickedCityIsShown() throws Exception {
        storeCity("1009", "London");
        int id = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        // Clicking the city area starts ActivityService, which openCitySearch runs to reach the
        // search activity.
        widgets.getViewFor(id).findViewById(R.id.widget_city_layout).performClick();
        Activity search = openCitySearch();

        ((EditText) search.findViewById(R.id.widget_activity_cityedit)).setText("shen zhen");
        search.findViewById(R.id.widget_activity_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.widget_activity_listview);
        // Results arrive in the background; populateItems then builds the list's row views so that
        // row 0 can be read.
        LauncherHost.await(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        // Each row shows the city and its province joined by " --- ".
        assertEquals("Shenzhen --- Guangdong", text(list.getChildAt(0), R.id.widget_city_text));

        shadowOf(list).performItemClick(0);
        LauncherHost.await(() -> "Shenzhen".equals(text(widgets.getViewFor(id), R.id.widget_city)));
        assertEquals("Showers", text(widgets.getViewFor(id), R.id.widget_weather_str));
        // Picking the row stores the new city's id in place of London's and finishes the search
        // screen.
        assertEquals("1004", Util.getPreferenceCityId(app));
        assertTrue(search.isFinishing());
    }

    @Test
    public void launcherAddsItsWeatherWidgetWhichMirrorsTheWidgetAndOpensTheSearch() throws Exception {
        storeCity("1002", "Shanghai");
        LauncherHost.installApps();
        LauncherHost host = LauncherHost.start();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // A long press on the desktop area opens the menu that lists the Weather item.
        host.longPress(dm.widthPixels / 2f, dm.heightPixels * 0.3f);
        host.tap(host.view("Weather"));
        // Adding the widget happens in the background; each poll settles the launcher before
        // looking for the view named widget_10001.
        LauncherHost.await(() -> {
            host.settle();
            return host.view("widget_10001") != null;
        });
        View3D widget = host.view("widget_10001");
        // Tag 0 of the 3D view holds the widget info, whose hostView is the Android view it draws;
        // that view shows the stored Shanghai state.
        View shown = ((LauncherAppWidgetInfo) widget.getTag(0)).hostView;
        assertEquals("Shanghai", text(shown, R.id.widget_city));
        assertEquals("Sunny", text(shown, R.id.widget_weather_str));

        View city = shown.findViewById(R.id.widget_city_layout);
        int[] at = new int[2], root = new int[2];
        city.getLocationInWindow(at);
        shown.getLocationInWindow(root);
        // Taps the city area's centre, measured relative to the host view, with y flipped because
        // the 3D view counts y from its bottom. For example, height 200 and a centre 40 from the
        // top give y 160.
        host.tap(widget, at[0] - root[0] + city.getWidth() / 2f, widget.getHeight() - (at[1] - root[1] + city.getHeight() / 2f));
        assertNotNull(openCitySearch());
        // the widget's touch events were handed over and left no slot behind
        List<?> events = ReflectionHelpers.getStaticField(WidgetView3D.MotionEventPool.class, "mEvents");
        // Every slot in the pool's static list must be null again after the tap.
        assertTrue(events.toString(), events.stream().allMatch(Objects::isNull));

        ItemInfo placed = (ItemInfo) widget.getTag(0);
        host.controller.pause().stop().destroy();
        LauncherHost restarted = LauncherHost.start();
        View3D again = restarted.view("widget_10001");
        assertNotNull(again);
        ItemInfo back = (ItemInfo) again.getTag(0);
        // Screen and cell are joined into one string so that a mismatch shows both positions.
        assertEquals(placed.screen + "/" + placed.cellX + "," + placed.cellY, back.screen + "/" + back.cellX + "," + back.cellY);
    }

    @Test
    public void launcherWeatherItemWithoutTheProviderAddsNothing() {
        LauncherHost host = LauncherHost.start();
        // The weather provider is disabled after start, so the fourth Add item is built with no
        // tag, and clicking it must add no widget view.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, Weather.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        View3D weather = ContentDatas.initGroupAdd().get(3);
        assertNull(weather.getTag());
        weather.performClick(0, 0);
        host.settle();
        assertNull(host.view("widget_10001"));
    }

    @Test
    public void refreshWithoutCityOrNetworkOnlyTellsWhy() {
        int id = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        // With no city stored, refresh only shows a toast that says why.
        widgets.getViewFor(id).findViewById(R.id.widget_refresh).performClick();
        LauncherHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Choose a city first", ShadowToast.getTextOfLatestToast());

        storeCity("1002", "Shanghai");
        // A null active network means no connection, and the stored success time stays 0, so no
        // request completed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        widgets.getViewFor(id).findViewById(R.id.widget_refresh).performClick();
        LauncherHost.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Util.getRequestSuccessTime(app));
    }

    /** The city area started the widget's service; it runs and starts the search screen, which opens. */
    private Activity openCitySearch() {
        assertNotNull(LauncherHost.runStartedService(ActivityService.class));
        LauncherHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return LauncherHost.openStartedActivity(CitySearchActivity.class);
    }

    /** Restarted by the system after its process died, the search service gets no intent: it stops itself. */
    @Test
    public void searchServiceRestartedWithoutAnIntentStops() {
        // The service is created directly, and onStartCommand is then called with a null intent,
        // as in a system restart.
        ActivityService service = Robolectric.buildService(ActivityService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void fixAt(double lat, double lon) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void locateFindsCityFromFixWhenNoneIsStoredAndOnTheLocateButton() {
        // Two places for the geocoder shadow. Harbin's locality carries an extra trailing
        // character, yet the widget later shows plain Harbin.
        for (Object[] p : new Object[][] { { "Harbin\u5E02", 45.8, 126.53 }, { "Shanghai", 31.23, 121.47 } }) {
            Address a = new Address(Locale.CHINA);
            a.setLocality((String) p[0]);
            a.setLatitude((Double) p[1]);
            a.setLongitude((Double) p[2]);
            ShadowGeocoderPlaces.sPlaces.add(a);
        }
        // This first fix lies close to the Harbin place at 45.8, 126.53.
        fixAt(45.75, 126.6);
        int id = widgets.createWidget(Weather.class, R.layout.widget_weather_widget);
        widgets.getViewFor(id).findViewById(R.id.widget_city_layout).performClick();
        Activity search = openCitySearch();
        // With no city stored, opening the search locates the fix, picks Harbin on its own and
        // fetches its weather.
        LauncherHost.await(() -> "Harbin".equals(text(widgets.getViewFor(id), R.id.widget_city)));
        assertEquals("Snow", text(widgets.getViewFor(id), R.id.widget_weather_str));
        assertEquals("Weather for your location updated", ShadowToast.getTextOfLatestToast());

        fixAt(31.2, 121.5);
        // The locate button repeats the lookup with the new fix near Shanghai, stores that city's
        // id and closes the screen.
        search.findViewById(R.id.widget_activity_location).performClick();
        LauncherHost.await(() -> "Shanghai".equals(text(widgets.getViewFor(id), R.id.widget_city)));
        assertEquals("1002", Util.getPreferenceCityId(app));
        assertTrue(search.isFinishing());
    }

    @Test
    public void locateWithoutAFixTellsItFailedAndKeepsTheCity() {
        storeCity("1009", "London");
        // Built directly rather than through the widget's service, and no location fix has been
        // simulated.
        Activity search = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
        search.findViewById(R.id.widget_activity_location).performClick();
        TextView hint = (TextView) search.findViewById(R.id.widget_activity_city_search_hint);
        // The failure shows only in the hint text, and the stored London state is left unchanged.
        LauncherHost.await(() -> "Could not find your location".contentEquals(hint.getText()));
        assertEquals("1009", Util.getPreferenceCityId(app));
        assertEquals("London", Util.getPreferenceCityName(app));
    }
}
