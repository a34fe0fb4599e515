/*
 * Checks whether a package, component or shortcut belongs to a small fixed list of package names.
 * The overloads chain from shortcut to component to package, and each returns false on null input.
 */
package com.mellario.launcher3d.pbc.style.miui;

import android.content.ComponentName;

import com.mellario.launcher3d.pbc.model.ShortcutInfo;

import java.util.ArrayList;

public class FirmApplication{

	private static final ArrayList<String> FIRM_PACKAGE_NAME = new ArrayList<String>();

	private static ArrayList<String> getFirmPackages() {
		// The static list is filled on first use when it is empty, so repeated calls never add
		// entries twice.
		if (FIRM_PACKAGE_NAME.size() <= 0) {
			FIRM_PACKAGE_NAME.add("com.tencent.mobileqq");
			FIRM_PACKAGE_NAME.add("com.tencent.mm");
		}
		return FIRM_PACKAGE_NAME;
	}

	public static boolean isFirmApplication(String pkg) {
		boolean result = false;
		ArrayList<String> pkgs = getFirmPackages();
		for (String ori : pkgs) {
			// A null pkg never matches, because equals is called on the stored name.
			if (ori != null && ori.equals(pkg)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isFirmApplication(ComponentName cn) {
		boolean result = false;
		if (cn == null) {
			return result;
		}
		String pkg = cn.getPackageName();
		result = isFirmApplication(pkg);
		return result;
	}
	
	public static boolean isFirmApplication(ShortcutInfo item) {
		boolean result = false;
		if (item != null) {
			if (item.intent !=null) {
				ComponentName cn = item.intent.getComponent();
				// A shortcut counts only when its intent carries EXTRA_ICON_FIXED set to true and
				// its component's package is in the list; either condition alone gives false.
				boolean isFirmFlag = item.intent.getBooleanExtra("EXTRA_ICON_FIXED", false);
				if (isFirmFlag && isFirmApplication(cn)) {
					result = true;
				}
			}
		}
		return result;
	}
}
