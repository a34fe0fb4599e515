/*
 * Wraps a Baidu LocationClient: the constructor registers a listener, and setLocationOption asks
 * for high-accuracy fixes with address but without GPS. Each result, or the lack of one, is turned
 * into a broadcast. Nothing here starts the client; callers reach it through getLocationClient.
 */
package com.mellario.publicweather;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Each location result is broadcast as "mellario.weather.widget.location.refresh", delivered only
 * within this app's package.
 */
public class CityLocation {
	private Context mContext = null;
	private LocationClient mLocationClient = null;
	private final String TAG = CityLocation.class.getSimpleName();
	private MyLocationListener mListener = new MyLocationListener();
	
	public CityLocation(Context context) {
		mContext = context;
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(mListener);
	}
	
	public LocationClient getLocationClient() {
		return mLocationClient;
	}
	
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);//设置是否使用gps
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		option.setAddrType("all");
		// With a 5000 ms span, fixes repeat and the listener fires again every cycle once the
		// client is started.
		option.setScanSpan(5000);//设置发起连续定位请求的间隔
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setNeedDeviceDirect(false);//设置是否需要设备方向结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * location listener
	 * 
	 **/
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Intent retIntent = new Intent();
			retIntent.setAction("mellario.weather.widget.location.refresh");
			retIntent.setPackage(mContext.getPackageName());
			// A null location still sends a broadcast, with location_ret false and no city or
			// coordinates, so receivers learn that the attempt failed.
			if (location != null) {
				retIntent.putExtra("location_ret", true);
				retIntent.putExtra("location_city_name", location.getCity());
				// Coordinates are sent as decimal strings, e.g. 39.9 becomes "39.9".
				retIntent.putExtra("location_lat", location.getLatitude()+"");
				retIntent.putExtra("location_lon", location.getLongitude()+"");
			} else {
				retIntent.putExtra("location_ret", false);
			}
			mContext.sendBroadcast(retIntent);
		}

	}
}
