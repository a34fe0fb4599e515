/*
 * Holds static, process-wide state: the context passed to onCreate, the image-loader setup, one
 * list-change listener and a list of registered activities. onCreate must run before anything
 * reads getInstance, because it stores that context. It then prepares the theme directory and
 * configures the ImageLoader singleton. On first start only, it records the default launcher, and
 * on every call it sets the default theme. Activities join the list through addActivity and
 * removeActivity, so that onTerminate can finish them and then end the process.
 */
package com.mellario.theme3d.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.LocalThemeViewPagerActivity;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ThemeApplication {
    
    private static Context mInstance;
    private static Md5FileNameGenerator mDiskCacheNameGenerator;
    private static ImageLoaderConfiguration applicationConfig;
    private static OnListChangedListener mOnListChangedListener;
    
    /**
     * Only activities passed to addActivity are held here; isLocalThemeViewPagerActivityExists and
     * onTerminate both scan this list.
     */
    private static List<Activity> activities = new ArrayList<Activity>();
    
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
    
    public static void removeActivity(Activity activity) {
        if (activity != null) {
            if (activities != null) {
                activities.remove(activity);
            }
        }
    }
    
    public static boolean isLocalThemeViewPagerActivityExists() {
        for (Activity activity : activities) {
            if (activity instanceof LocalThemeViewPagerActivity) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Finishes every registered activity and then kills the current process, so the list is never
     * cleared afterwards.
     */
    public static void onTerminate() {
        for (Activity activity : activities) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Used as the loader's default display options: failed loads show default_thumb, RGB_565
     * stores 2 bytes per pixel instead of ARGB_8888's 4, and images are downsampled by powers of
     * two.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnFail(R.drawable.default_thumb)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    .build();

	public static Context getInstance() {
		return mInstance;
	}

	public static void onCreate(Context context) {
		mInstance = context;
		
		ThemeUtils.initThemeDir();
		
		initImageLoader(context);
		
		// The flag is saved at once, so this block runs only on the first start; later calls skip
		// straight to setDefaultTheme.
		if (SharedPreferencesUtil.getFirstStart(context)) {
			SharedPreferencesUtil.saveFirstStart(context);
			SharedPreferencesUtil.saveUpdateUserDataTime(context);
			String defaultLauncher = ThemeUtils.getDefaultLauncherPackageName();
			ThemeUtils.setLauncherPackageName(defaultLauncher);
			
		} 
		ThemeUtils.setDefaultTheme();
	}
	
	public static void setOnListChangedListener(OnListChangedListener mOnListChangedListener){
	    ThemeApplication.mOnListChangedListener = mOnListChangedListener;
	}
	
	public static OnListChangedListener getOnListChangedListener() {
        return mOnListChangedListener;
    }

	public static void initImageLoader(Context context) {
		// Three loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3). LIFO loads the most recently
		// requested image first. The memory cache is 5 * 1024 * 1024 = 5,242,880 bytes, and the
		// disk cache holds 50 MB or 100 files.
		applicationConfig = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.threadPoolSize(3)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.defaultDisplayImageOptions(options)
		.memoryCache(new WeakMemoryCache())
		.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.build();
		ImageLoader.getInstance().init(applicationConfig);
	}

	public static ImageLoaderConfiguration getImageLoaderConfiguration() {
		return applicationConfig;
	}

	/**
	 * Lazily creates its own generator on first call; it is a separate instance from the one built
	 * into applicationConfig.
	 */
	public static Md5FileNameGenerator getDiscCacheFileNameGenerator() {
		if (mDiskCacheNameGenerator == null) {
			mDiskCacheNameGenerator = new Md5FileNameGenerator();
		}
		return mDiskCacheNameGenerator;
	}
}
