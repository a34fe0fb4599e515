/*
 * Lets the user choose the city whose weather the widget shows, either by typing a name that is
 * searched on a server or by locating the device. Network calls run on plain threads and hand
 * results back through mHandler, so views, toasts and broadcasts are touched on the main thread. A
 * chosen city is stored through ShowInfo and Util, and a weather refresh broadcast is sent. When
 * the intent carries a widget id and the widget's position and height, the screen is a transparent
 * overlay placed level with the widget and closes on pause. Otherwise it centres the form over a
 * copy of the wallpaper.
 */
package com.mellario.publicweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.mopolauncher.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class CitySearchActivity extends Activity {

	private static final String TAG = CitySearchActivity.class.getSimpleName();
	
	private Button mSearchCityBtn;
	
	private LinearLayout mLinearLayout;
	private RelativeLayout mCityListLayout;
	private ListView mCityListView;
	private TextView mCityListHint;
	
	private TextView mLocationLayout;
	private EditText mCityEditText;
	
	/**
	 * Typed search text with every space removed, read by the search thread.
	 */
	private String mSearchText;
	
	private Handler mHandler;
	
	/**
	 * Search results, each map read through the keys city_id, city_name and province_name; the
	 * adapter and the item click handler both index into it.
	 */
	private ArrayList<HashMap<String, String>> mSearchCityInfoList;
	private SearchCityAdapter mSearchCityAdapter;
	
	/**
	 * Widget id from the launching intent, or -1 when none was given.
	 */
	private int mWeatherWidgetId;
	
	private LinearLayout mBackLayout;
	
	/**
	 * Widget top position and height from the intent; both -1 mean full-screen mode, and every
	 * overlay check below tests that both differ from -1.
	 */
	private int mWeatherWidgetPostionY;
    private int mWeatherWidgetHeight;
    
    private RelativeLayout mActivityLayout;
    private RelativeLayout mActivityBgLayout;
    private LinearLayout mCitySearchLayout;
    
    private Drawable mSystemWpDrawable;
    
    
    private CityLocation mCityLocation;
    
    /**
     * 0 until startLocation runs, then AUTO_LOCATION or MANUAL_LOCATION; it decides whether
     * failures show as a hint or a toast, and whether the screen closes on success.
     */
    private int mLocationType;
    
    private static final int AUTO_LOCATION	= 1;
    private static final int MANUAL_LOCATION	= 2;
    
    /**
     * Guards against registering mLocationReceiver twice and lets onDestroy unregister it only if
     * registered.
     */
    private boolean mIsRegLocationReceiver;
    
    private String mLocationLat;
    private String mLocationLon;
    private String mLocationCityName;
    
    private BroadcastReceiver mLocationReceiver;
    
    /**
     * Row picked in the list, stored so the worker thread and its posted runnable read the same
     * entry.
     */
    private int mClickListItemPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_city_search_activity);
        // ActivityService is stopped before the layout is set up.
        Intent i = new Intent(); 
        i.setClass(this, ActivityService.class);
        stopService(i);
        
        mHandler = new Handler() {
          public void handleMessage(Message msg) {
              // What 1 means mSearchCityInfoList was just replaced; the list is refreshed and
              // shown while the hint is hidden.
              if(msg.what == 1) {
            	  if(mSearchCityInfoList != null) {
                  	mSearchCityAdapter.notifyDataSetChanged();
                  }
                  setHintViewVisibility(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
              }
              else {
                  super.handleMessage(msg);
              }
          }
        };
        
        // init must run first, since modifyActivityLayout reads the widget position fields and
        // layout views it fills in.
        init();
        modifyActivityLayout();
        
        // Automatic location starts only when no city id is stored yet.
        if(TextUtils.isEmpty(ShowInfo.getCityId())) {
        	startLocation(AUTO_LOCATION);
        }
    }
    
    public void onDetachedFromWindow() {
    	// In overlay mode the widget is given back its layout through Weather.setWidgetLayoutHide
    	// with false and the widget id.
    	if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
    		Intent i = new Intent();
    		i.putExtra("weather_widget_id", mWeatherWidgetId);
    		Weather.setWidgetLayoutHide(this, false, i);
    	}
    	super.onDetachedFromWindow();
    }
    
    protected void onPause() {
    	super.onPause();
    	// In overlay mode, leaving the screen for any reason closes it.
    	if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
    		finish();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
    		Intent i = new Intent();
    		i.putExtra("weather_widget_id", mWeatherWidgetId);
			Weather.setWidgetLayoutHide(this, false, i);
    	}
    	super.onBackPressed();
    }
    
    protected void onDestroy() {
    	if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
    		Intent i = new Intent();
    		i.putExtra("weather_widget_id", mWeatherWidgetId);
    		Weather.setWidgetLayoutHide(this, false, i);
    	}
    	
    	// The location client is stopped and the object dropped only if it is still started;
    	// startLocation rebuilds it when null.
    	if(mCityLocation != null) {
        	if(mCityLocation.getLocationClient().isStarted()) {
        		mCityLocation.getLocationClient().stop();
        		mCityLocation = null;
        	}
        }
    	
    	// Unregistered only when registered, so a receiver created but never registered causes no
    	// error.
    	if(mLocationReceiver != null) {
    		if(mIsRegLocationReceiver) {
    			unregisterReceiver(mLocationReceiver);
    			mLocationReceiver = null;
    			mIsRegLocationReceiver = false;
    		}
    	}
    	
    	super.onDestroy();
    }
    
    private void modifyActivityLayout() {
    	// Overlay mode: backgrounds are made fully transparent and the form is centred on the
    	// widget's vertical middle. Example: position 600, height 200, drawable height 300, status
    	// bar 50 gives 600 + 100 - 150 - 50 = 500.
    	if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
    		mActivityLayout.setBackgroundColor(Color.parseColor("#00000000"));
    		mActivityBgLayout.setBackgroundColor(Color.parseColor("#00000000"));
    		int resDrawableHeight = getResourceDrawableHeight(R.drawable.widget_background);
    		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams)mCitySearchLayout.getLayoutParams();
    		rlps.topMargin = mWeatherWidgetPostionY + (mWeatherWidgetHeight)/2 
    				- (resDrawableHeight)/2 - getStatusBarHeight();
    		// A widget near the top can yield a negative margin, which is replaced by 5.
    		if(rlps.topMargin < 0) {
    			rlps.topMargin = 5;
    		}
    		mCitySearchLayout.setLayoutParams(rlps);
    		mCitySearchLayout.requestLayout();
    	}
    	else {
    		// Full-screen mode: the wallpaper slice is used as background, falling back to plain
    		// grey, and the form is centred vertically.
    		mSystemWpDrawable = getSystemWallpaper();
    		if(mSystemWpDrawable != null) {
    			mActivityLayout.setBackgroundDrawable(mSystemWpDrawable);
    		}
    		else {
    			mActivityLayout.setBackgroundColor(Color.parseColor("#808080"));
    		}
    		mActivityBgLayout.setBackgroundResource(R.drawable.widget_activity_bg);
    		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams)mCitySearchLayout.getLayoutParams();
    		rlps.addRule(RelativeLayout.CENTER_VERTICAL);
    		mCitySearchLayout.setLayoutParams(rlps);
    		mCitySearchLayout.requestLayout();
    	}
    }

    /**
     * Only the bitmap bounds are decoded, so the height is known without loading pixels.
     */
    private int getResourceDrawableHeight(int drawableId) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), drawableId, option);
		return option.outHeight;
    }
    
    /**
     * Reads the platform status bar dimension id through reflection on the internal dimen class,
     * then resolves it to pixels; any exception leaves the result at 0.
     */
    private int getStatusBarHeight() {
    	int res = 0;
    	try {
    		Class<?> c = Class.forName("com.android.internal.R$dimen");
    		Object obj = c.newInstance();
    		Field f = c.getField("status_bar_height");
    		int x = Integer.parseInt(f.get(obj).toString());
    		res = getResources().getDimensionPixelSize(x);
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	return res;
    }
    
    /**
     * Crops the horizontally centred, top-aligned part of the wallpaper to the screen size.
     * Example: wallpaper 1440x1280 on a 720x1280 screen gives left (1440 - 720) / 2 = 360, right
     * 1080, bottom 1280. A 600-wide wallpaper gives left -60, clamped to 0, and right 720, clamped
     * to 600, so the slice is stretched to fill the screen.
     */
    private Drawable getSystemWallpaper() {
    	BitmapDrawable drawable = null;
    	Drawable d = getWallpaper();
    	if(d != null) {
    		// Returns null when there is no wallpaper or its size is negative, so the caller uses
    		// the grey fallback.
    		if((d.getIntrinsicWidth() >= 0) && (d.getIntrinsicHeight() >= 0)) {
	    		DisplayMetrics dm = getResources().getDisplayMetrics();
		    	int w = dm.widthPixels;
				int h = dm.heightPixels;
		    	Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		    	Canvas c = new Canvas(b);	    
		    	int left = (d.getIntrinsicWidth() - w) / 2;
	    		if(left  < 0) {
	    			left = 0;
	    		}
	    		int right = left  + w;
	    		if(right  > d.getIntrinsicWidth()) {
	    			right = d.getIntrinsicWidth();
	    		}
	    		int bottom = h;
	    		if(bottom > d.getIntrinsicHeight()) {
	    			bottom = d.getIntrinsicHeight();
	    		}
	    		Bitmap src = ((BitmapDrawable)d).getBitmap();
	    		Rect sr = new Rect(left, 0, right, bottom);
	    		Rect dr = new Rect(0, 0, w, h);
	    		c.drawBitmap(src, sr, dr,null);
	    		drawable = new BitmapDrawable(getResources(), b);
    		}
    	}
    	return drawable;
    }
    
    private void startLocation(int type) {
    	// Without a network the failure path runs at once, with no client or receiver set up.
    	if(Util.checkNetwork(this)) {
    		mLocationType = type;
    		// onDestroy may have nulled the location object, so it is rebuilt here.
    		if(mCityLocation == null) {
    			mCityLocation = new CityLocation(getApplicationContext());
        		mCityLocation.setLocationOption();
    		}
    		// A running client is stopped so the delayed start below begins a fresh request.
    		if(mCityLocation.getLocationClient().isStarted()) {
    			mCityLocation.getLocationClient().stop();
    		}
    		
    		if(mLocationReceiver == null) {
    			// Created once and reused across calls. It handles the location refresh action,
    			// whose extras carry a success flag, latitude, longitude and city name.
    			mLocationReceiver = new BroadcastReceiver() {
    				public void onReceive(Context context, Intent intent) {
    					if(intent.getAction().equals("mellario.weather.widget.location.refresh")) {
    						boolean locationRet = intent.getBooleanExtra("location_ret", false);
    						if(locationRet) {
    							mLocationLat = intent.getStringExtra("location_lat");
    							mLocationLon = intent.getStringExtra("location_lon");
    							mLocationCityName = intent.getStringExtra("location_city_name");
    							// "4.9E-324" marks an invalid coordinate
    							if(!mLocationLat.equals("4.9E-324") && !mLocationLon.equals("4.9E-324")) {
    								// With usable coordinates, the weather is fetched off the main
    								// thread, and the outcome is handled on mHandler after 10 ms.
    								Thread thread = new Thread(new Runnable() {
        								public void run() {
        									boolean ret = RequestServer.getWeatherFromServer(CitySearchActivity.this, 
        											mLocationLat, mLocationLon);
        						    		if(ret) {
        						    			mHandler.postDelayed(new Runnable() {
    												public void run() {
    													if(mLocationCityName != null) {
    														// The city name is trimmed by
    														// Util.getCityWithoutSuffix before it is stored in
    														// ShowInfo and preferences, and then the weather
    														// refresh broadcast goes out.
    														mLocationCityName = Util.getCityWithoutSuffix(mLocationCityName);
    													}
    													ShowInfo.setCityName(mLocationCityName);
    													Util.setPreferenceCityName(CitySearchActivity.this, 
    															mLocationCityName);
    													Intent intent = new Intent();
    													intent.setAction("mellario.weather.widget.weather.refresh");
    													sendBroadcast(intent);
    													
    													// The client is stopped after one success so no
    													// further fixes arrive.
    													if(mCityLocation != null) {
    														if(mCityLocation.getLocationClient().isStarted()) {
    															mCityLocation.getLocationClient().stop();
    														}
    													}
    													
    													Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_auto_location_succ);
    												}
        								    	}, 10);
        						    			
        						    			// Only a location started by the user from the
        						    			// location button closes the screen after success;
        						    			// automatic location leaves it open.
        						    			if(mLocationType == MANUAL_LOCATION) {
	        						    			finish();
	        						    		}
        						    		}
        						    		else {
	        				    				// Manual requests show the failure in the list hint;
	        				    				// automatic ones only show a toast, so the search
	        				    				// form stays in view.
	        				    				mHandler.postDelayed(new Runnable() {
	    												public void run() {
	    													if(mLocationType == MANUAL_LOCATION) {
	    														mCityListHint.setText(R.string.widget_code_auto_location_fail);
	    					        				    		setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
	    					        						}
	    			        								else {
	    			        									Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_auto_location_fail);
	    			        								}
	    												}
	        								    	}, 10);
	        				    			}
        								}
        							});
        							thread.start();
    							}
    							else {
    	    		    				mHandler.postDelayed(new Runnable() {
    											public void run() {
    												if(mLocationType == MANUAL_LOCATION) {
    													mCityListHint.setText(R.string.widget_code_auto_location_fail);
    							        				setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        			        						}
        	        								else {
        	        									Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_auto_location_fail);
        	        								}
    											}
    								    	}, 10);
    							}
    						}
    						else {
    	    					mHandler.postDelayed(new Runnable() {
    								public void run() {
    									if(mLocationType == MANUAL_LOCATION) {
    										mCityListHint.setText(R.string.widget_code_auto_location_fail);
    					        			setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		        						}
		        						else {
		        							Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_auto_location_fail);
		        						}
    								}
    						    }, 10);
    						}
    					}
    				}
    			};
    		}
    		
    		// Registered once per activity; the flag stays set until onDestroy unregisters it.
    		if((mLocationReceiver != null) && (!mIsRegLocationReceiver)) {
    			IntentFilter filter = new IntentFilter();
    			filter.addAction("mellario.weather.widget.location.refresh");
    			registerReceiver(mLocationReceiver, filter);
    			mIsRegLocationReceiver = true;
    		}
    		
    		// The client starts 100 ms later on the main thread; a manual request first shows the
    		// locating hint.
    		mHandler.postDelayed(new Runnable() {
				public void run() {
					if(mLocationType == MANUAL_LOCATION) {
						mCityListHint.setText(R.string.widget_code_auto_locating);
    					setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
					}
					mCityLocation.getLocationClient().start();
    				mCityLocation.getLocationClient().requestLocation();
				}
	    	}, 100);
    	}
    	else {
    		mHandler.postDelayed(new Runnable() {
				public void run() {
					if(mLocationType == MANUAL_LOCATION) {
						mCityListHint.setText(R.string.widget_code_auto_location_fail);
    					setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
					}
					else {
						Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_auto_location_fail);
					}
				}
	    	}, 10);
    	}
    }
    
    public void init() {
    	// Resets the location state so no location type is active until startLocation sets one.
    	mLocationType = 0;
    	
    	mIsRegLocationReceiver = false;
    	
    	mClickListItemPosition = -1;
    	
    	Intent intent = getIntent();
    	mWeatherWidgetId = intent.getIntExtra("weather_widget_id", -1);
    	// Position extras are read only with a widget id; without one both stay -1, which selects
    	// full-screen mode.
    	if(mWeatherWidgetId != -1) {
    		mWeatherWidgetPostionY = intent.getIntExtra("_weather_widget_position_y", -1);
        	mWeatherWidgetHeight = intent.getIntExtra("_weather_widget_position_h", -1);
    	}
    	else {
    		mWeatherWidgetPostionY = -1;
    		mWeatherWidgetHeight = -1;
    	}
    	
    	// The location object uses the activity context here, while startLocation uses the
    	// application context when it rebuilds it.
    	mCityLocation = new CityLocation(this);
		mCityLocation.setLocationOption();
    	
    	mActivityLayout = (RelativeLayout)findViewById(R.id.widget_activity_layout);
    	mActivityBgLayout = (RelativeLayout)findViewById(R.id.widget_activity_bg_layout);
    	mCitySearchLayout = (LinearLayout)findViewById(R.id.widget_activity_city_search_layout);
		
    	mBackLayout = (LinearLayout)findViewById(R.id.widget_activity_back);
    	mBackLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The activity is finished before the widget layout is restored, in overlay mode
				// only.
				finish();
				if((mWeatherWidgetPostionY != -1) && (mWeatherWidgetHeight != -1)) {
		    		Intent i = new Intent();
		    		i.putExtra("weather_widget_id", mWeatherWidgetId);
		    		Weather.setWidgetLayoutHide(CitySearchActivity.this, false, i);
		    	}
			}
    	});
    	
    	mSearchCityBtn = (Button) findViewById(R.id.widget_activity_search);
    	mSearchCityBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The keyboard is hidden before the search so the results area is not covered.
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    			imm.hideSoftInputFromWindow(mCityEditText.getWindowToken(), 0);
    			String edit = mCityEditText.getText().toString();
    			if(edit != null) {
    				// Spaces are removed, so input of only spaces counts as empty and no search
    				// starts.
    				mSearchText = edit.replaceAll(" ", "");
    				if(!TextUtils.isEmpty(mSearchText)) {
    					// Old results are cleared first so they do not show while the new search
    					// runs.
    					if(mSearchCityInfoList != null) {
    						mSearchCityInfoList.clear();
    						mSearchCityAdapter.notifyDataSetChanged();
    					}
    					
    					if(!Util.checkNetwork(CitySearchActivity.this)) {
    						Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_network_not_available);
    					}
    					else {
    						mCityListHint.setText(R.string.widget_code_searching);
        					setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        					
    						Thread thread = new Thread(new Runnable() {
    							public void run() {
    					    		// An empty or null result is treated like a failure and shows
    					    		// the search failure hint.
    					    		final ArrayList<HashMap<String, String>> list = RequestServer.getCityListFromServer(CitySearchActivity.this, mSearchText);
    					    		if(list != null && list.size() > 0) {
    					    			// The list is swapped on the main thread, and
    					    			// handleMessage is called directly there rather than
    					    			// queued.
    					    			mHandler.post(new Runnable() {
    										public void run() {
    											mSearchCityInfoList = list;
    											Message msg = new Message();
    											msg.what = 1;
    											mHandler.handleMessage(msg);
    										}
    								    });
    					    		}
    					    		else {
    					    			mHandler.postDelayed(new Runnable() {
    										public void run() {
    											mCityListHint.setText(R.string.widget_code_search_fail);
    											setHintViewVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
    										}
    								    }, 10);
    					    		}
    							}
    						});
    						thread.start();
    					}
    				}
    			}
            }
        });
    	
    	mCityEditText = (EditText) findViewById(R.id.widget_activity_cityedit);
    	
    	mLinearLayout = (LinearLayout)findViewById(R.id.widget_activity_linearLayout);
        mLinearLayout.setVisibility(View.VISIBLE);
        mCityListLayout = (RelativeLayout)findViewById(R.id.widget_activity_city_search_list_layout);
        mCityListHint = (TextView)findViewById(R.id.widget_activity_city_search_hint);
        mCityListView = (ListView)findViewById(R.id.widget_activity_listview);
        // The result area starts hidden, showing only the search form.
        mCityListLayout.setVisibility(View.GONE);
        
        mLocationLayout = (TextView)findViewById(R.id.widget_activity_location);
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLocation(MANUAL_LOCATION);
			}
    	});
        
        // The list starts empty rather than null, so the adapter and handler work before any
        // search.
        mSearchCityInfoList = new ArrayList<HashMap<String, String>>();
        mSearchCityAdapter = new SearchCityAdapter();
        mCityListView.setAdapter(mSearchCityAdapter);
        mCityListView.setDivider(null);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		if(!Util.checkNetwork(CitySearchActivity.this)) {
        			Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_network_not_available);
        		}
        		else {
        			// The row index is stored before the thread starts; the worker reads city_id
        			// and the posted runnable reads city_name from this row.
        			mClickListItemPosition = position;
        			Thread thread = new Thread(new Runnable() {
						public void run() {
							boolean ret = RequestServer.getWeatherFromServer(CitySearchActivity.this, 
									mSearchCityInfoList.get(mClickListItemPosition).get("city_id"));
				    		if(ret) {
				    			mHandler.postDelayed(new Runnable() {
									public void run() {
										String cityName = mSearchCityInfoList.get(mClickListItemPosition).get("city_name");
										ShowInfo.setCityName(cityName);
										Util.setPreferenceCityName(CitySearchActivity.this, cityName);
										Intent intent = new Intent();
										intent.setAction("mellario.weather.widget.weather.refresh");
										sendBroadcast(intent);
							    		Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_update_succ);
									}
							    }, 10);
				    		}
				    		else {
				    			mHandler.postDelayed(new Runnable() {
									public void run() {
										Util.showToastDialog(CitySearchActivity.this, R.string.widget_code_update_fail);
									}
							    }, 10);
				    		}
				    		// The worker finishes the screen right after posting the outcome,
				    		// without waiting for it to run.
				    		finish();
						}
					});
        			thread.start();
        		}
        	}
        });
    }
    
    /**
     * The search form is hidden whenever the result area is made visible and shown otherwise; the
     * other three views change only when their visibility differs.
     */
    private void setHintViewVisibility(int layoutVisibility, int hintVisibility, int listviewVisibility) {
    	if(layoutVisibility == View.VISIBLE) {
        	mLinearLayout.setVisibility(View.GONE);
        }
    	else {
    		mLinearLayout.setVisibility(View.VISIBLE);
    	}
    	
    	if(mCityListLayout.getVisibility() != layoutVisibility) {
    		mCityListLayout.setVisibility(layoutVisibility);
        }
    	
    	if(mCityListHint.getVisibility() != hintVisibility) {
    		mCityListHint.setVisibility(hintVisibility);
        }
    	
    	if(mCityListView.getVisibility() != listviewVisibility) {
    		mCityListView.setVisibility(listviewVisibility);
    	}
    }
    
    /**
     * Caches the row's text view in the view tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
    	public TextView cityTextView;
    }
    
	private class SearchCityAdapter extends BaseAdapter {
		public int getCount() {
			return (mSearchCityInfoList == null) ? 0 : mSearchCityInfoList.size();
		}
	
		/**
		 * Returns the position rather than the map; callers read the map from mSearchCityInfoList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CitySearchActivity.this).inflate(R.layout.widget_listview_item, null);
				holder.cityTextView = (TextView) convertView.findViewById(R.id.widget_city_text);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> item = mSearchCityInfoList.get(position);
			String city_name = item.get("city_name");
			String province_name = item.get("province_name");
			String text;
			// Row text is the city alone when the province is empty, else both joined. Example:
			// city A, province B gives "A --- B".
			if(TextUtils.isEmpty(province_name)) {
				text =  city_name;
			}
			else {
				text = city_name + " --- " + province_name;
			}
			holder.cityTextView.setText(text);
			return convertView;
		}
	}
}
