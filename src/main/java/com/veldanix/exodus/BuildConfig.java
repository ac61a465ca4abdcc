package com.veldanix.exodus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
