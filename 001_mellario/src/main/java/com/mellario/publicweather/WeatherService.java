/*
 * A started service that listens for clock ticks and for time, date and timezone changes while it
 * runs. Each such broadcast sends a time-refresh broadcast for the widget. When at least six hours
 * have passed since the last successful weather request, it also starts a background fetch that
 * broadcasts a weather refresh on success. START_STICKY asks the system to recreate the service if
 * it is killed.
 */
package com.mellario.publicweather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.Calendar;

public class WeatherService extends Service {

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String str_action = intent.getAction();
            // Only a successful fetch records a new hour, so after a failed or skipped fetch the
            // old stamp stays and the check passes again on the next tick, about once a minute.
            if (Intent.ACTION_TIME_TICK.equals(str_action)
                    || Intent.ACTION_TIME_CHANGED.equals(str_action)
                    || Intent.ACTION_DATE_CHANGED.equals(str_action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(str_action)
                    ) {
            	Intent broadIntent = new Intent(); 
            	broadIntent.setAction("mellario.weather.widget.time.refresh"); 
            	WeatherService.this.sendBroadcast(broadIntent);
            	// Both times are yyyyMMddHH numbers
            	long currTime = Util.getLongFormatCurrDateHour();
            	long lastRequestTime = Util.getRequestSuccessTime(getApplicationContext());
            	// toHours turns both stamps into hour counts so the gap is in real hours: hour 23
            	// of one day and hour 05 of the next are 6 apart, whereas the raw numbers differ
            	// by 82. A stored 0 becomes a far-past count, so the first tick requests.
            	if (toHours(currTime) - toHours(lastRequestTime) >= 6) {
            		autoRequestWeather(getApplicationContext());
            	}
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getBaseContext().registerReceiver(mIntentReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mIntentReceiver);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
    
    private void autoRequestWeather(Context context) {
     	// Skips the request when ShowInfo has no city id or no network is available; otherwise the
     	// blocking HTTP call runs on a new thread.
     	if (!TextUtils.isEmpty(ShowInfo.getCityId()) && Util.checkNetwork(getApplicationContext())) {
    		new Thread(new Runnable(){
    			@Override
				public void run() {
	    			boolean ret = RequestServer.getWeatherFromServer(getApplicationContext(), ShowInfo.getCityId());
	    			if (ret) {
	    				Intent broadIntent = new Intent(); 
	                	broadIntent.setAction("mellario.weather.widget.weather.refresh");
	                	WeatherService.this.sendBroadcast(broadIntent);
	    			}
    			}
    		}).start();
    	}
    }

    /** The hours since 1970 of a yyyyMMddHH number, in local time. */
    public static long toHours(long dateHour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Calendar months are 0-based, hence the minus one; clear() zeroes the other fields, so no
        // milliseconds carry over from the current time.
        cal.set((int) (dateHour / 1000000), (int) (dateHour / 10000 % 100) - 1,
                (int) (dateHour / 100 % 100), (int) (dateHour % 100), 0, 0);
        return cal.getTimeInMillis() / 3600000L;
    }
}
