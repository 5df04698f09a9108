package com.DralaVia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
