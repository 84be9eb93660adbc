package com.obbero.helpbuild;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
