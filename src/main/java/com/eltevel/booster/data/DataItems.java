/*
 * Holds the preference key names for the rate-app flag and the launch count.
 */
package com.eltevel.booster.data;

public class DataItems
{
    public static final String RATE_APP_KEY = "RATE_APP_KEY";
    public static final String LAUNCH_COUNT = "LAUNCH_COUNT";
}
