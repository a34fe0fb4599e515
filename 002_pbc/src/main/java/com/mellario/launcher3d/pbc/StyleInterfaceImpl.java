/*
 * Supplies the launcher's style-specific adapters: one application adapter, created in the
 * constructor and returned on every call, and a new activity adapter for each request.
 */
package com.mellario.launcher3d.pbc;

import android.util.Log;

import com.mellario.launcher3d.pbc.adapter.ActivityAdapter;
import com.mellario.launcher3d.pbc.adapter.ApplicationAdapter;
import com.mellario.launcher3d.pbc.style.StyleInterface;
import com.mellario.launcher3d.pbc.style.miui.ActivityMiui;
import com.mellario.launcher3d.pbc.style.miui.ApplicationMiui;

public class StyleInterfaceImpl extends StyleInterface {

    private ApplicationAdapter mApplication;

    public StyleInterfaceImpl() {
        Log.i("StyleInterfaceImpl", "Construct");
        mApplication = new ApplicationMiui();
    }

    public ApplicationAdapter getLauncherApplication() {
        return mApplication;
    }

    @Override
    public ActivityAdapter getLauncherActivity() {
        // A new instance is made on every call, so callers never share activity adapter state,
        // unlike the single application adapter.
        return new ActivityMiui();
    }
}
