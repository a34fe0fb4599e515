/*
 * Tween equation sin(πt): progress rises from 0 to 1 at t = 0.5 and returns to 0 at t = 1.
 */
package com.mellario.launcher3d.pbc.desktop.util;

import aurelienribon.tweenengine.TweenEquation;

public abstract class MySine extends TweenEquation {
    private static final float PI = 3.1415927f;
    public static final MySine INOUT = new MySine() {
        @Override public final float compute(float t) {return (float)Math.sin(PI * t);};
        @Override public String toString() {return "MySine.INOUT";}
    };
}
