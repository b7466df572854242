package com.belvilor.android.vertical_ttfc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
