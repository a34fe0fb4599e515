package com.mellario.launcher3d.pbc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Creates the custom views of an inflated layout through the given class loader (the style
 * plug-in's). Framework views (names without a package) are left to the inflater.
 */
public class LayoutInflaterFactory implements LayoutInflater.Factory {
    private final ClassLoader mClassLoader;

    public LayoutInflaterFactory(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (name.indexOf('.') < 0) {
            return null;
        }
        try {
            Class<? extends View> cls = mClassLoader.loadClass(name).asSubclass(View.class);
            return cls.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (Exception e) {
            return null;
        }
    }
}
