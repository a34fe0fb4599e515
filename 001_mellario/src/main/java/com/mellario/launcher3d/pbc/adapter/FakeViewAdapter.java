/*
 * Base for objects that draw a launcher icon themselves onto a SpriteBatch and react to clicks on
 * a View3D, with both draw flags false by default. The static helpers let a caller test whether an
 * item is backed by such a class. getFakeViewClass reads the component class name from a
 * ShortcutInfo's or ApplicationInfo's intent and loads it, and isAssignableFrom checks a Class or
 * a class name against this type.
 */
package com.mellario.launcher3d.pbc.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.view.View3D;

public abstract class FakeViewAdapter {

	public boolean selfDraw() {
		return false;
	}

	public boolean superDraw() {
		return false;
	}

	public abstract void onClick(View3D view);

	public abstract void drawIcon(SpriteBatch batch, View3D view, float x, float y, float w, float h);

	public abstract void drawIconBg(SpriteBatch batch, View3D view, float x, float y, float w,
			float h);

	public abstract void drawIconToBuffer(SpriteBatch batch, float x, float y, float w, float h);

	public static boolean isAssignableFrom(Class<?> cls) {
		return null != cls && FakeViewAdapter.class.isAssignableFrom(cls);

	}

	/**
	 * A null or empty name, or one that Class.forName cannot find, yields false; the missing-class
	 * case also prints the stack trace.
	 */
	public static boolean isAssignableFrom(String className) {
		boolean result = false;
		if (!TextUtils.isEmpty(className)) {
			try {
				Class<?> cls = Class.forName(className);
				result = null != cls && FakeViewAdapter.class.isAssignableFrom(cls);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns null for any other object type, for a missing intent or component, or for a class
	 * name that cannot be loaded.
	 */
	public static Class<?> getFakeViewClass(Object obj) {
		String className = null;
		Class<?> result = null;
		if (obj instanceof ShortcutInfo) {
			final ShortcutInfo info = (ShortcutInfo) obj;
			final Intent i = info.intent;
			if (null != i) {
				final ComponentName cn = i.getComponent();
				if (null != cn) {
					className = cn.getClassName();
				}
			}

		} else if (obj instanceof ApplicationInfo) {
			final ApplicationInfo info = (ApplicationInfo) obj;
			final Intent i = info.intent;
			if (null != i) {
				final ComponentName cn = i.getComponent();
				if (null != cn) {
					className = cn.getClassName();
				}
			}
		}

		if (null != className) {
			try {
				result = Class.forName(className);
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
