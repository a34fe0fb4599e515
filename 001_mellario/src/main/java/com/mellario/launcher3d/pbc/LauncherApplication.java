package com.mellario.launcher3d.pbc;

import android.app.Application;
import android.content.ComponentName;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mellario.launcher3d.pbc.loader.DexLoader;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.style.StyleConstant;
import com.mellario.launcher3d.pbc.style.StyleHelper;
import com.mellario.launcher3d.pbc.style.StyleInterface;
import com.mellario.launcher3d.pbc.style.StyleModel;
import com.mellario.launcher3d.pbc.theme.ThemeConstants;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.util.ReflectUtil;
import com.mellario.mopolauncher.R;
import com.mellario.publicweather.Weather;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.main.ThemeApplication;

import java.io.File;
import java.util.ArrayList;

public class LauncherApplication extends Application {
	private static LauncherApplication sInstance;

	private StyleInterface mStyle;
	private Resources mStyleResources;
	private Resources mThemeResources;
	private Launcher mLauncher;
	private LauncherModel mModel;
	private IconCache mIconCache;
	private CounterManager mCounterManager;
	private LauncherModelHelper mModelHelper;

	public static LauncherApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		sInstance = this;
		super.onCreate();
		ThemeApplication.onCreate(this);
		startStyle();
	}

	@Override
	public void onTerminate() {
		mStyle.getLauncherApplication().onTerminate(this);
		super.onTerminate();
	}

	private void startStyle() {
		loadStyle();
		initTheme();
		mStyle.getLauncherApplication().onCreate(this);
	}

	// The style plug-in's classes come through DexLoader, its resources from the copied Style.apk.
	private void loadStyle() {
		mStyle = StyleHelper.initStyleInterface(this);
		File apk = new File(DexLoader.getDexDestDir(this), StyleConstant.STYLE_NAME);
		mStyleResources = createResources(apk);
	}

	private Resources createResources(File apk) {
		try {
			AssetManager am = AssetManager.class.newInstance();
			ReflectUtil.getMethod(AssetManager.class, "addAssetPath", String.class)
					.invoke(am, apk.getAbsolutePath());
			Resources res = getResources();
			return new Resources(am, res.getDisplayMetrics(), res.getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public StyleInterface getStyle() {
		return mStyle;
	}

	public Resources getStyleResources() {
		return mStyleResources;
	}

	public Resources getThemeResources() {
		return mThemeResources;
	}

	/**
	 * The current theme package is the files/theme.sky copied by the theme module; without it
	 * the style's own resources are the theme and this stays null.
	 */
	public void initTheme() {
		File apk = new File(getFilesDir(), ThemeConstants.THEMEFILE_NAME);
		mThemeResources = apk.exists() ? createResources(apk) : null;
	}

	public void applyStyle(StyleModel sm) {
		if (TextUtils.equals(sm.getStyleName(), Settings.getStyleName())) {
			return;
		}
		Settings.setStyleName(sm.getStyleName());
		startStyle();
		if (mLauncher != null) {
			mLauncher.recreate();
		}
	}

	public Launcher getLauncher() {
		return mLauncher;
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public LauncherModel getModel() {
		if (mModel == null) {
			mModel = new LauncherModel(this, getIconCache());
		}
		return mModel;
	}

	public IconCache getIconCache() {
		if (mIconCache == null) {
			mIconCache = new IconCache(this);
		}
		return mIconCache;
	}

	public LauncherModelHelper getModelHelper() {
		if (mModelHelper == null) {
			mCounterManager = new CounterManager(this);
			mModelHelper = new LauncherModelHelper(mCounterManager);
		}
		return mModelHelper;
	}

	public void updateUnreadCounter() {
		// initComponent hands the phone and SMS components to the counter once
		getModelHelper().initComponent(this);
		mCounterManager.updateCounter();
	}

	public boolean getIconBgEnable() {
		return mStyle.getLauncherApplication().iconBgIsEnable();
	}

	public boolean widgetEnabled() {
		return Launcher.getAdapter() == null || Launcher.getAdapter().widgetEnabled();
	}

	public static ArrayList<ThemeInfo> getThemeList() {
		return ThemeHelper.getThemeList();
	}

	public static int getWeatherWidgetLayout() {
		return R.layout.widget_weather_widget;
	}

	public static int getWeatherWidgetMinWidth() {
		return sInstance.getResources().getDimensionPixelSize(R.dimen.widget_min_width);
	}

	public static int getWeatherWidgetMinHeight() {
		return sInstance.getResources().getDimensionPixelSize(R.dimen.widget_min_height);
	}

	public ComponentName getWeatherComponentName() {
		return new ComponentName(this, Weather.class);
	}
}
