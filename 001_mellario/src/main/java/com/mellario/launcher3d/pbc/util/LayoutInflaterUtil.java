package com.mellario.launcher3d.pbc.util;

import android.view.LayoutInflater;

public class LayoutInflaterUtil {
    
    public static LayoutInflater getNewLI(LayoutInflater li, ClassLoader classLoader) {
        // The factory goes on a clone, so the caller's inflater is left unchanged.
        LayoutInflater newLI = li.cloneInContext(li.getContext());

        // Views are created through the given class loader
        newLI.setFactory(new LayoutInflaterFactory(classLoader));

        return newLI;
    }
}
