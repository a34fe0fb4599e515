/*
 * Runs the home-screen weather-and-clock widget. It draws the clock digits, the date and the
 * stored weather into RemoteViews for each widget id, and handles the custom broadcasts that
 * redraw the widget or start a fetch. A fetch runs on UpdateWeatherThread through RequestServer. A
 * Handler then posts a toast and a refresh broadcast, which onReceive handles by calling
 * refreshWidget. Displayed values come from ShowInfo, which getPreferenceData loads when the city
 * id is empty or an intent marks the widget ready. Enabling the widget starts WeatherService and
 * disabling stops it, and all state sits in static fields so that every receiver instance shares
 * it.
 */
package com.mellario.publicweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.mellario.mopolauncher.R;

import java.util.Calendar;
import java.util.Locale;

public class Weather extends AppWidgetProvider{
	/**
	 * Application context kept from the latest callback; the worker thread, the posted runnables
	 * and the static helpers all read it.
	 */
	private static Context mContext;
	private static Handler mHandler = new Handler();
	/**
	 * Set through setWidgetLayoutHide; when true, refreshWidget makes the whole layout invisible
	 * and skips every other view update.
	 */
	private static boolean mHide = false;
	/**
	 * True while a fetch runs; refreshWidget then swaps the refresh button for the progress bar.
	 */
	private static boolean mIsRefreshing  = false;
	/**
	 * Result of the last fetch, written on the worker thread and read by the runnable that thread
	 * posts.
	 */
	private static boolean mRet = false;

    @Override
	public void onReceive(Context context, Intent intent) {
    	if (context != null) {
    		mContext = context.getApplicationContext();
    	}
    	String str_action = intent.getAction();
        // A refresh tap needs a network and a city id, and stored preferences are loaded first if
        // ShowInfo has no id. If either is missing, a toast says which one and nothing is fetched.
        if (str_action.equals("mellario.weather.widget.weather.request")) {
        		if (Util.checkNetwork(mContext)) {
            		if (TextUtils.isEmpty(ShowInfo.getCityId())) getPreferenceData(mContext);
        			if (TextUtils.isEmpty(ShowInfo.getCityId())) {
        				mHandler.postDelayed(new Runnable() {
        					@Override
							public void run() {
        					Util.showToastDialog(mContext, R.string.widget_code_search_city);
        					}
        				}, 10);
        			} else {
        				// The flag is set before the redraw so that this draw already shows the
        				// progress bar; the fetch then starts on its own thread.
        				mIsRefreshing = true;
        				refreshWidget(mContext, intent);
        				new UpdateWeatherThread().start();
        			}
        		} else {
        			mHandler.postDelayed(new Runnable() {
        				@Override
						public void run() {
        				Util.showToastDialog(mContext, R.string.widget_code_network_not_available);
        				}
        			}, 10);
        		}
        } else if (str_action.equals("mellario.weather.widget.time.refresh") ||
        		   str_action.equals("mellario.weather.widget.weather.refresh")) {
        	// Time and weather refreshes only redraw the widget and use no network.
        	refreshWidget(mContext, intent);
        } else {
    		// Standard widget actions go to AppWidgetProvider, which dispatches them to onUpdate,
    		// onEnabled and the other callbacks.
    		super.onReceive(context, intent);
    	}
    }
    
    class UpdateWeatherThread extends Thread {
    	@Override
		public void run() {
			try {
				// Fetches by the cached city id; any exception counts as a failure.
				mRet = RequestServer.getWeatherFromServer(mContext, ShowInfo.getCityId());
			} catch (Exception e) {
				mRet = false;
				e.printStackTrace();
			} finally {
				// Cleared before the result is posted, so the redraw triggered below shows the
				// refresh button again.
				mIsRefreshing = false;
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRet) {
						Util.showToastDialog(mContext, R.string.widget_code_update_succ);
        			}
					else {
        				Util.showToastDialog(mContext, R.string.widget_code_update_fail);
        			}
					// onReceive handles this action by redrawing every widget.
					Intent broadIntent = new Intent();
					broadIntent.setAction("mellario.weather.widget.weather.refresh");
					mContext.sendBroadcast(broadIntent);
				}
			}, 10);
		}
    }
    
    public void onDeleted(Context context, int[] appWidgetIds) {
    	super.onDeleted(context, appWidgetIds);
    }
    
    /**
     * Called when the first widget is placed: starts WeatherService for time ticks and loads the
     * stored values into ShowInfo.
     */
    public void onEnabled(Context context) {
        if (context != null) mContext = context.getApplicationContext();
    	startWeatherService(mContext);
    	getPreferenceData(mContext);
    	super.onEnabled(context);
    }
    
    public void onDisabled(Context context) {
        if (context != null) mContext = context.getApplicationContext();
    	stopWeatherService(mContext);
    	super.onDisabled(context);
    }
    
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        if (context != null) mContext = context.getApplicationContext();
        refreshWidget(mContext,null);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Builds one RemoteViews per widget id and pushes it. Preferences are reloaded only when no
     * city id is cached or the intent carries weather_widget_is_ready; otherwise ShowInfo is drawn
     * as it stands.
     */
    private static void refreshWidget(Context context, Intent intent) {
        if (context != null) mContext = context.getApplicationContext();
        boolean isReady=false;
        if(intent!=null)
        {
        	isReady = intent.getBooleanExtra("weather_widget_is_ready", false);
        }
        if(TextUtils.isEmpty(ShowInfo.getCityId()) || isReady)
        {
        	getPreferenceData(mContext);
        }
        Calendar cal = Calendar.getInstance();
    	int min = cal.get(Calendar.MINUTE);
    	// Minute 47 gives the digits 4 and 7, each an index into TIME_IMAGE_RES_ID.
    	int min_1 = min / 10;
    	int min_2 = min % 10;
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	Boolean is24Format = DateFormat.is24HourFormat(mContext);
    	
    	int[] awIds;
    	AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        awIds = awm.getAppWidgetIds(new ComponentName(mContext, Weather.class));
        // With no placed widgets, a single fixed id is used so that the views are still built and
        // broadcast.
        if (awIds == null || awIds.length<=0)
        {
        	awIds = new int[1];
        	awIds[0] = 10001; 
        }
        for (int i = 0; i < awIds.length; i++) {
        	RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_weather_widget);
        	if (mHide == true) {
        		remoteViews.setInt(R.id.widget_layout, "setVisibility", View.INVISIBLE);
        	} else {
        		remoteViews.setInt(R.id.widget_layout, "setVisibility", View.VISIBLE);
        	
                // In 12-hour mode, hour 0 becomes 12 and hours 13 to 23 become 1 to 11; for
                // example, 15 becomes 3, drawn as the digits 0 and 3, while hour 12 stays 12. This
                // runs inside the loop, but after the first pass hour is at most 12 and not 0, so
                // later passes leave it unchanged.
                if (is24Format == false) {
                	if (cal.get(Calendar.AM_PM) == Calendar.AM && hour == 0) {
                		hour = 12;
                	} else if (hour > 12) {
                		hour -= 12;
                	}
                
                	remoteViews.setInt(R.id.widget_am_pm, "setVisibility", View.VISIBLE);
                	if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                		remoteViews.setInt(R.id.widget_am_pm, "setText", R.string.widget_AM);
                	} else {
                		remoteViews.setInt(R.id.widget_am_pm, "setText", R.string.widget_PM);
                	}
                } else {
                	remoteViews.setInt(R.id.widget_am_pm, "setVisibility", View.INVISIBLE);
                }
                
                int hour_1 = hour / 10;
                int hour_2 = hour % 10;
                
                int month  = cal.get(Calendar.MONTH);
                int day    = cal.get(Calendar.DATE);
                // DAY_OF_WEEK runs from 1 to 7 starting on Sunday, so week is 0 to 6; MONTH is
                // already 0-based, and both values are used directly as array indexes.
                int week   = cal.get(Calendar.DAY_OF_WEEK) - 1;
                String str_date; 
                // Country CN orders the date as month, day and weekday; every other country gets
                // the weekday first, then the month and day.
                String str = Locale.getDefault().getCountry();
                if(str.equals("CN"))
                {
                	Resources res = mContext.getResources();
                	str_date = res.getString(Constant.MONTH_STRING_RES_ID[month])+
                			   day+res.getString(R.string.widget_day)+", "+
                			   res.getString(Constant.WEEK_STRING_RES_ID[week]);
                }
            	else
            	{
            		Resources res = mContext.getResources();
                	str_date = res.getString(Constant.WEEK_STRING_RES_ID[week]) +
                			   ", "+res.getString(Constant.MONTH_STRING_RES_ID[month])+" "+day;
            	}
                
            	Intent startServiceIntent = new Intent();
            	startServiceIntent.setClass(mContext, ActivityService.class);
            	startServiceIntent.putExtra("weather_widget_id", awIds[i]);
            	
            	// Using the widget id as the request code keeps one PendingIntent per widget, and
            	// FLAG_UPDATE_CURRENT replaces the weather_widget_id extra in an existing one.
            	PendingIntent Pintent = PendingIntent.getService(mContext,
            								awIds[i], startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            	remoteViews.setOnClickPendingIntent(R.id.widget_city_layout, Pintent);
                
                Intent refreshIntent = new Intent();
                refreshIntent.setAction("mellario.weather.widget.weather.request");

                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                                                     awIds[i], refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
                remoteViews.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);
                
                remoteViews.setImageViewResource(R.id.widget_time_hour_1,   Constant.TIME_IMAGE_RES_ID[hour_1]);
                remoteViews.setImageViewResource(R.id.widget_time_hour_2,   Constant.TIME_IMAGE_RES_ID[hour_2]);
                remoteViews.setImageViewResource(R.id.widget_time_minute_1, Constant.TIME_IMAGE_RES_ID[min_1]);
                remoteViews.setImageViewResource(R.id.widget_time_minute_2, Constant.TIME_IMAGE_RES_ID[min_2]);
                remoteViews.setTextViewText(R.id.widget_date, str_date);
                // An empty city id shows the hint text, blank temperatures and image entry 12.
                if (TextUtils.isEmpty(ShowInfo.getCityId()) == true) {
                	remoteViews.setTextViewText(R.id.widget_weather_str, "");
                	remoteViews.setTextViewText(R.id.widget_city, mContext.getResources().getString(R.string.widget_textview_hint));
                	remoteViews.setTextViewText(R.id.widget_weather_temp, "");
                	remoteViews.setTextViewText(R.id.widget_weather_curr_temp, "");
                	remoteViews.setImageViewResource(R.id.widget_weather_img, Constant.WEATHER_IMAGE_RES_ID[12]);
                } else {
                	// Code 3200 is shown through string entry 48; any other code is parsed as an
                	// integer and used directly as the index, so it must be numeric.
                	if (ShowInfo.getWeatherCode().equals("3200")) {
                		remoteViews.setTextViewText(R.id.widget_weather_str, 
                				mContext.getResources().getString(Constant.WEATHER_STRING_RES_ID[48]));
                	} else {
                		remoteViews.setTextViewText(R.id.widget_weather_str, 
                				mContext.getResources().getString(Constant.WEATHER_STRING_RES_ID[Integer.parseInt(ShowInfo.getWeatherCode())]));
                	}
                	remoteViews.setTextViewText(R.id.widget_city, ShowInfo.getCityName());
                	// Displayed as low~high with a degree sign after each value.
                	remoteViews.setTextViewText(R.id.widget_weather_temp, 
                			ShowInfo.getLowTemp()+"\u00B0"+"~"+ShowInfo.getHighTemp()+("\u00B0"));
                	remoteViews.setTextViewText(R.id.widget_weather_curr_temp, ShowInfo.getCurrTemp()+"\u00B0");
                	
                	remoteViews.setImageViewResource(R.id.widget_weather_img, 
                			Constant.WEATHER_IMAGE_RES_ID[Constant.getLocalWeatherCode(ShowInfo.getWeatherCode())]);
                }
                
                if (mIsRefreshing) {
	                remoteViews.setInt(R.id.widget_refresh, "setVisibility", View.GONE);
	                remoteViews.setInt(R.id.widget_refresh_progressbar, "setVisibility", View.VISIBLE);
                } else {
    	        	remoteViews.setInt(R.id.widget_refresh, "setVisibility", View.VISIBLE);
    	        	remoteViews.setInt(R.id.widget_refresh_progressbar, "setVisibility", View.GONE);
                }
        	}
            awm.updateAppWidget(awIds[i], remoteViews);
          
            // The same RemoteViews is also broadcast inside this package as the views extra,
            // together with the package name.
            Intent notify = new Intent("mellario.weather.widget.weather.notify_refresh");
            notify.setPackage(context.getPackageName());
            notify.putExtra("pkgName", context.getPackageName());
            notify.putExtra("views", remoteViews);
            if (mContext != null) mContext.sendBroadcast(notify);
        }
    }
    
    /**
     * Copies every stored value into ShowInfo; the current temperature is not stored but derived
     * by ParseWeatherInfo.getCurrTemp from the stored high and low.
     */
    private static void getPreferenceData(Context context) {
    	ShowInfo.setCityId(Util.getPreferenceCityId(context));
    	ShowInfo.setCityName(Util.getPreferenceCityName(context));
		ShowInfo.setWeatherCode(Util.getPreferenceWeatherCode(context));
		String high_temp = Util.getPreferenceHighTemp(context);
		String low_temp  = Util.getPreferenceLowTemp(context);
		ShowInfo.setHighTemp(high_temp);
		ShowInfo.setLowTemp(low_temp);
		ShowInfo.setCurrTemp(ParseWeatherInfo.getCurrTemp(high_temp, low_temp));
    }
    
    private static void startWeatherService(Context context) {
    	Intent intent = new Intent();
    	intent.setClass(context, WeatherService.class);
    	context.startService(intent);
    }
    
    private void stopWeatherService(Context context) {
    	Intent intent = new Intent();
    	intent.setClass(context, WeatherService.class);
    	context.stopService(intent);
    }
    
    /**
     * Stores the flag and then redraws at once, so the change shows without waiting for another
     * broadcast.
     */
    public static void setWidgetLayoutHide(Context context, boolean value, Intent intent) {
    	mHide = value;
    	refreshWidget(context, intent);
    }
}
