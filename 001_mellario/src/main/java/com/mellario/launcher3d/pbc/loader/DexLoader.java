/*
 * Loads classes from an APK kept in the app's private dex directory through a DexClassLoader whose
 * parent is the context's own class loader, and can instantiate them by name. Instances come only
 * from createDexLoader, which returns null instead of throwing when construction fails. After
 * releaseDex, both load methods return null.
 */
package com.mellario.launcher3d.pbc.loader;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexLoader {
	private final static String DEX_DIR = "dex";
	private final static String LIB_DIR = "lib";
	
	private final static boolean SUPPORT_LIB = false;
	private ClassLoader mDcl;

	private DexLoader(Context ctx, String apkPath) throws Exception {
		if (null == ctx || null == apkPath) {
			throw new Exception("parameter null!!");
		}

		File destDir = getDexDestDir(ctx);
		File apkFile = new File(destDir, apkPath);

		// The dex directory serves both as the APK's location and as the optimized-output
		// directory; the null library path means no native libraries are searched.
		mDcl = new DexClassLoader(apkFile.getAbsolutePath(), destDir.getAbsolutePath(), null, ctx.getClass().getClassLoader());
	}

	public Object loadClassAndConstruct(String className) {
		if (null == mDcl) {
			return null;
		}
		Object result = null;
		try {
			final Class<?> cls = mDcl.loadClass(className);
			// newInstance needs a no-argument constructor; any failure, including a missing class,
			// is printed and yields null.
			result = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Class<?> loadClass(String className) {
		if (null == mDcl) {
			return null;
		}
		Class<?> cls = null;
		try {
			cls = mDcl.loadClass(className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cls;
	}

	
	public void releaseDex() {
		mDcl = null;
	}

	public static File getDexDestDir(Context ctx) {

		return ctx.getDir(DEX_DIR, Context.MODE_PRIVATE);
	}

	public static DexLoader createDexLoader(Context ctx, String apkPath) {
		DexLoader dexLoader = null;
		try {
			dexLoader = new DexLoader(ctx, apkPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dexLoader;
	}
}
