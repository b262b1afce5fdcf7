package com.eltevel.booster;

/**
 * The build's constants. VERSION_NAME is the manifest's versionName.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";
    public static final String BUILD_TYPE = "release";
}
