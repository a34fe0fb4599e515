/*
 * Entry points a style package supplies: StyleHelper loads a class from Style.apk, casts it to
 * this type and gets the launcher's application and activity adapters from it.
 */
package com.mellario.launcher3d.pbc.style;

import com.mellario.launcher3d.pbc.adapter.ActivityAdapter;
import com.mellario.launcher3d.pbc.adapter.ApplicationAdapter;

public abstract class StyleInterface {
    
    public abstract ApplicationAdapter getLauncherApplication();

    public abstract ActivityAdapter getLauncherActivity();

}
