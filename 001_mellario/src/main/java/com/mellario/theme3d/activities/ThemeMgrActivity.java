package com.mellario.theme3d.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.theme3d.R;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.Toaster;
import com.mellario.theme3d.widgets.PageIndicator;
import com.mellario.theme3d.widgets.TabPageIndicator;

import java.util.List;

/**
 * Hosts a two-tab ViewPager of local and online theme fragments and tells each fragment when it
 * becomes shown or hidden. It also warns about network or storage loss while downloads are queued.
 */
public class ThemeMgrActivity extends FragmentActivity {
	/**
	 * Returned by the adapter's getCount. It must match the number of cases in getItem,
	 * getPageTitle and getFragmentAt, since each of those throws for any other position.
	 */
	private static final int TAB_COUNT = 2;

	private static final int TAB_INDEX_LOCAL = 0;
	private static final int TAB_INDEX_ONLINE = 1;
	private static final String TAG = "Theme-ThemeMgrActivity";

	static final int DIALOG_UPDATE_FORCE = 1;
	static final int DIALOG_UPDATE = 2;
	static final int DIALOG_UPDATE_ERROR = 3;
	static final int DIALOG_DOWNLOADED = 4;
	static final int DIALOG_STORED = 5;

	private FragmentPagerAdapter mFragmentPageradapter;
	private View mBack;
	private ThemeLocalFragment mLocalFragment;
	private ThemeOnlineFragment mOnlineFragment;

	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_mgr);
        
        // initData runs before initView, so the receivers are already registered when the pager
        // builds its fragments. The tab is chosen last because setCurrentTab needs mViewPager and
        // the listener wired up.
        initData();
        initView();
		bindEvent();
		Intent intent = getIntent();
		setCurrentTab(intent);
    }

    /**
     * Defers visibility callbacks until a swipe settles, so fragments are not notified for every
     * intermediate offset. Both positions start at -1, meaning no page has been reported yet. Only
     * onPageSelected, onPageScrollStateChanged and setCurrentItem do anything; the other methods
     * are empty.
     */
    PageIndicator mPageChangedListner = new PageIndicator() {
		private int mCurrentPosition = -1;
		private int mPrePosition = -1;

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE: {
				// Swiping from local to online gives mPrePosition 0 and mCurrentPosition 1. At
				// idle, fragment 0 is told it is hidden and fragment 1 that it is visible, then
				// mPrePosition becomes 1. A swipe that springs back to the same page leaves the
				// two equal and sends nothing.
				if (mPrePosition != mCurrentPosition) {
					if (mPrePosition >= 0) {
						sendFragmentVisibilityChange(mPrePosition, false);
					}
					if (mCurrentPosition >= 0) {
						sendFragmentVisibilityChange(mCurrentPosition, true);
					}
					mPrePosition = mCurrentPosition;
				}
				break;
			}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		}

		@Override
		public void setCurrentItem(int item) {
			// Lets setCurrentTab sync a programmatic tab change, so the next idle state compares
			// against the tab already reported as visible and does not send it again.
			mPrePosition = mCurrentPosition;
			mCurrentPosition = item;
		}

		@Override
		public void setViewPager(ViewPager view, int initialPosition) {
		}

		@Override
		public void setViewPager(ViewPager view) {
		}

		@Override
		public void notifyDataSetChanged() {
		}
	};

    
    
    private void initView() {
    	mFragmentPageradapter = new ViewPageAdapter(getSupportFragmentManager());
    	// The margins are integer fractions of the screen width. On a 1080 px wide screen the
    	// sides get 1080/4/6 = 45 px and the top gets 1080/4/3 = 90 px.
    	int screenWidth = ThemeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    	mViewPager = (ViewPager) findViewById(R.id.pager);
    	LinearLayout.LayoutParams viewPagerlp = (LinearLayout.LayoutParams)mViewPager.getLayoutParams();
    	viewPagerlp.leftMargin = screenWidth/4/6;
    	viewPagerlp.rightMargin = screenWidth/4/6;
    	viewPagerlp.topMargin = screenWidth/4/3;
    	mViewPager.setLayoutParams(viewPagerlp);
    	mViewPager.setAdapter(mFragmentPageradapter);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(mViewPager);
		// The listener is given to the indicator rather than the pager, so page events reach it
		// through the TabPageIndicator.
		mTabPageIndicator.setOnPageChangeListener(mPageChangedListner);
		mBack = findViewById(R.id.back);
    }
    
	private void initData() {
		IntentFilter filter = new IntentFilter("com.mellario.theme3d.delete");
		registerReceiver(mThemeDeleteReceiver, filter);
		
		IntentFilter downloadFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mThemeDownloadReceiver, downloadFilter);
		// A second filter is needed because media intents carry a file: data URI. A filter without
		// a data scheme would not match them, and the data-less connectivity broadcast would not
		// match a filter that has one.
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaFilter.addDataScheme("file");
		registerReceiver(mThemeDownloadReceiver, mediaFilter);
	}
	
	private void bindEvent(){
		mBack.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void uninitData() {
		// One unregisterReceiver call removes every filter registered for that receiver, so both
		// download-receiver registrations are cleared here.
		unregisterReceiver(mThemeDeleteReceiver);
		unregisterReceiver(mThemeDownloadReceiver);
	}
	
	BroadcastReceiver mThemeDeleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mellario.theme3d.delete")) {
				String id = intent.getStringExtra("id");
				// Passes the deleted theme's id to the online fragment, which must already be
				// attached by then.
				mOnlineFragment.onDelete(id);
			}
		}
	};
	
	BroadcastReceiver mThemeDownloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DownloadManager dm = DownloadManager.getInstance(context);
			List<DownloadManager.Info> pendingInfos = dm.getInfos(android.app.DownloadManager.STATUS_PENDING);
			List<DownloadManager.Info> runningInfos = dm.getInfos(android.app.DownloadManager.STATUS_RUNNING);
			
			// Without any pending or running download, network and media changes are ignored and
			// no toast appears.
			if(pendingInfos.size() == 0 && runningInfos.size() == 0){
				return;
			}
			
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				// Devices without a mobile or Wi-Fi radio report no info for that type
				boolean isGPRSConnected = mobileNetInfo != null && mobileNetInfo.isConnected();
				boolean isWifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
				// Warns only when both mobile data and Wi-Fi are down. If either one is connected,
				// nothing happens.
				if (!isWifiConnected && !isGPRSConnected){
					Toaster.getInstance(context).showToast(R.string.app_mop_connect_intercept);
				}
			}
			else if (Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				Toaster.getInstance(context).showToast(R.string.app_mop_sdcard_removed);  
			}
	    }
	};
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof ThemeLocalFragment) {
			mLocalFragment = (ThemeLocalFragment) fragment;
		} else if (fragment instanceof ThemeOnlineFragment) {
			mOnlineFragment = (ThemeOnlineFragment) fragment;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d(TAG, "onNewIntent");
		setCurrentTab(intent);
	}
	
	private void setCurrentTab(Intent intent) {
		// The boolean extra "online" selects tab 1. It is absent or false for tab 0.
		int currentItemIndex = intent.getBooleanExtra("online", false) ? TAB_INDEX_ONLINE : TAB_INDEX_LOCAL;
		int previousItemIndex = mViewPager.getCurrentItem();
		mViewPager.setCurrentItem(currentItemIndex, false);
		// The old tab is hidden only when the tab actually changes, so repeating an intent for the
		// current tab only re-sends visible=true. During onCreate the fragments may not be
		// attached yet. getFragmentAt then returns null, the instanceof check fails, and no
		// callback is sent.
		if (previousItemIndex != currentItemIndex) {
			sendFragmentVisibilityChange(previousItemIndex, false);
		}
		// Make sure send after ViewPager#setCurrentItem().
		mPageChangedListner.setCurrentItem(currentItemIndex);
		sendFragmentVisibilityChange(currentItemIndex, true);
	}

	private void sendFragmentVisibilityChange(int position, boolean visibility) {
		Fragment fragment = getFragmentAt(position);
		// Fragments that do not implement ViewPagerVisibilityListener, and null fragments, are
		// skipped silently.
		if (fragment instanceof ViewPagerVisibilityListener) {
			((ViewPagerVisibilityListener) fragment).onVisibilityChanged(visibility);
		}
	}
	
	private Fragment getFragmentAt(int position) {
		switch (position) {
		case TAB_INDEX_LOCAL:
			return mLocalFragment;
		case TAB_INDEX_ONLINE:
			// When the online fragment is not attached yet, the static setNotificationIn(true) is
			// called before null is returned.
			if (mOnlineFragment == null) {
				ThemeOnlineFragment.setNotificationIn(true);
			}
			return mOnlineFragment;
			default:
				throw new IllegalStateException("Unknown fragment index: " + position);
		}
	}
    /**
     * FragmentPagerAdapter calls getItem only when no fragment is stored for that position. So
     * each case creates a fresh instance, and the activity picks it up through onAttachFragment.
     */
    class ViewPageAdapter extends FragmentPagerAdapter {
		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_INDEX_LOCAL:
                return new ThemeLocalFragment();
			case TAB_INDEX_ONLINE:
				return new ThemeOnlineFragment();
			}
			throw new IllegalStateException("No fragment at position:" + position);
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case TAB_INDEX_LOCAL:
				return getString(R.string.local_theme).toString();
			case TAB_INDEX_ONLINE:
				return getString(R.string.online_theme).toString();
			}
			throw new IllegalStateException("No content at position:" + position);
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Receivers registered in initData are removed when the activity is destroyed, pairing
    	// each registerReceiver with an unregister.
    	uninitData();
    }
    
    long waitTime = 2000;    
    long touchTime = 0;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes on the key-down event and skips the default handling. Menu opens
		// ThemeSettingActivity on any action of that key. All other keys fall through to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, ThemeSettingActivity.class));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Implemented by tab fragments that want to know when their page becomes visible or hidden,
	 * whether the change comes from a settled swipe or from setCurrentTab.
	 */
	public interface ViewPagerVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}
}
