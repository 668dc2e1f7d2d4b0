package com.velroto.yphz;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
