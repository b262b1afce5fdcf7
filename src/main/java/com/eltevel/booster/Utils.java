/*
 * Holds preference key strings; SettingsActivity and NotificationService both read the
 * junk-notification key.
 */
package com.eltevel.booster;

public class Utils {

    public static String LAUNCH_FIRST = "LAUNCH_FIRST";
    public static String CLEANER_CLEARED_SIZE = "CLEARED_SIZE";
    public static String SETTINGS_APP_JUNK_NOTIFICATION = "SETTINGS_APP_JUNK_NOTIFICATION";

}
