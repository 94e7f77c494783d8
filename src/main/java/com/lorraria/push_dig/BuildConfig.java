package com.lorraria.push_dig;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
