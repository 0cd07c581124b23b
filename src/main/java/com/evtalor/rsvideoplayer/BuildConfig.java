package com.evtalor.rsvideoplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
