/*
 * Posts form-encoded HTTP requests to a weather backend. One call searches cities by name and
 * hands the response stream to ParseCityInfo. The other fetches a forecast by city id or by
 * latitude and longitude and hands the stream to ParseWeatherInfo. The public weather overloads
 * store their arguments in static fields and then call getWeather, which reads those fields to
 * build the form, so the fields and the request type are shared by every caller. Each call builds
 * its own client, reads a body only on HTTP 200, and then shuts the client's connection manager
 * down. Failures are printed and come back as a null or false result.
 */
package com.mellario.publicweather;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class RequestServer {
	private static final String REQUEST_WEATHER_URL = "http://weather.example:9000/weather/v1/forecast";
	private static final String REQUEST_CITY_LIST_URL = "http://weather.example:9000/weather/v1/search";
	
	private static final String PARAM_CITY_NAME = "cityName";
	private static final String PARAM_CITY_ID = "cityId";
	private static final String PARAM_LAT = "lat";
	private static final String PARAM_LON = "lon";
	
	/**
	 * Selects which parameters getWeather adds; any other value of mRequestWeatherType, including
	 * the initial 0, sends an empty form.
	 */
	private static final int REQUEST_WEATHER_TYPE_LAT_LON = 1;
	private static final int REQUEST_WEATHER_TYPE_CITY_ID = 2;
	
	/**
	 * Written by the getWeatherFromServer overloads just before getWeather reads them, so
	 * concurrent callers share these fields.
	 */
	private static String mLon;
	private static String mLat;
	private static String mCityId;
	private static int mRequestWeatherType;
	
	
	
	/**
	 * Returns whatever ParseCityInfo produces for the search response, or null when the request
	 * fails, the status is not 200, or the body cannot be opened.
	 */
	public static ArrayList<HashMap<String, String>> getCityListFromServer(Context context, String city) {
		ArrayList<HashMap<String, String>> cityList = null;
		InputStream is = null;
		boolean exception = false;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(REQUEST_CITY_LIST_URL);
			HttpResponse response = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair(PARAM_CITY_NAME, city));
			httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(httpEntity);
			
			// An execute failure is only logged; response stays null, and the method falls through
			// to return null.
			try {
				response = client.execute(post);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						is = response.getEntity().getContent();
					} catch (Exception e) {
						e.printStackTrace();
						exception = true;
					}
					
					if (is != null && !exception) {
						cityList = ParseCityInfo.parse(context, is);
					}
				}
			}
			
			// Each call builds a fresh client, and shutting its connection manager down releases
			// that client's connections.
			if(client != null) {
				client.getConnectionManager().shutdown();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cityList;
	}
	
	public static boolean getWeatherFromServer(Context context, String cityId) {
		mCityId = cityId;
		mRequestWeatherType = REQUEST_WEATHER_TYPE_CITY_ID;
		
		return getWeather(context);
	}
	
	public static boolean getWeatherFromServer(Context context, String lat, String lon) {
		mLat = lat;
		mLon =  lon;
		mRequestWeatherType = REQUEST_WEATHER_TYPE_LAT_LON;
		
		return getWeather(context);
	}
	
	/**
	 * Returns true only when a 200 body parses with a true result; that success also stores the
	 * current yyyyMMddHH hour, which WeatherService uses to space automatic requests six hours
	 * apart.
	 */
	private static boolean getWeather(Context context) {
		boolean ret = false;
		InputStream is = null;
		boolean exception = false;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(REQUEST_WEATHER_URL);
			HttpResponse response = null;
			HttpEntity httpEntity = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if(mRequestWeatherType == REQUEST_WEATHER_TYPE_LAT_LON) {
				params.add(new BasicNameValuePair(PARAM_LAT, mLat));
				params.add(new BasicNameValuePair(PARAM_LON, mLon));
			} else if(mRequestWeatherType == REQUEST_WEATHER_TYPE_CITY_ID) {
				params.add(new BasicNameValuePair(PARAM_CITY_ID, mCityId));
			}
			
			httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(httpEntity);
			
			try {
				// Only connecting is limited, to 10 * 1000 = 10000 ms; no read timeout is set
				// here.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
				response = client.execute(post);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						is = response.getEntity().getContent();
					} catch (Exception e) {
						e.printStackTrace();
						exception = true;
					}
					
					if (is != null && !exception) {
						ret = ParseWeatherInfo.parse(context, is);
						if (ret) {
							Util.setRequestSuccessTime(context.getApplicationContext());
						}
					}
				}
			}
			
			if(client != null) {
				client.getConnectionManager().shutdown();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
