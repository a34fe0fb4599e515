package com.mellario.mopolauncher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
