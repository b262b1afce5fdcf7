/*
 * Reads the device's total and available memory from ActivityManager.MemoryInfo, and each method
 * returns 0 when the context is null. getFreeMemorySize reports megabytes. totalRamSize,
 * totalRamSize1 and getFreeMemorySize1 report bytes, and the two total methods return the same
 * value.
 */
package com.eltevel.booster.management;

import android.app.ActivityManager;
import android.content.Context;

public class RamManagement {

    public static long totalRamSize(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    public static long getFreeMemorySize(Context context) {
        if (context == null) {
            return 0;
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Integer division by 1048576 truncates to whole megabytes, so 1572864 bytes (1.5 MB)
        // gives 1.
        return mi.availMem / 1048576L;
    }

    public static long totalRamSize1(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    public static long getFreeMemorySize1(Context context) {
        if (context == null) {
            return 0;
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Unlike getFreeMemorySize, this returns the raw availMem byte count without conversion.
        return mi.availMem;
    }
}
