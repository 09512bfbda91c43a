package com.talsalin.gamepea;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
