/*
 * Counts app launches in shared preferences under Utils.LAUNCH_FIRST. The constructor initialises
 * SharedPrefsManager, launchPass adds one to the stored count (which starts at 0), and getLaunch
 * reads the count back.
 */
package com.eltevel.booster;

import android.content.Context;

public class LaunchStatus {

    public LaunchStatus(Context context) {

        SharedPrefsManager.init(context);
    }

    public void launchPass() {
        SharedPrefsManager.putLong(Utils.LAUNCH_FIRST,SharedPrefsManager.getLong(Utils.LAUNCH_FIRST,0)+1);
    }

    public long getLaunch() {
        return SharedPrefsManager.getLong(Utils.LAUNCH_FIRST,0);
    }
}
