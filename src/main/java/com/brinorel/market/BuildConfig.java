package com.brinorel.market;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
