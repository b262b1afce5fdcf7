/*
 * Reads total and available device memory in bytes from ActivityManager.MemoryInfo, and each
 * method returns 0 for a null context. The two total methods return the same value, as do the two
 * free-memory methods. Unlike RamManagement.getFreeMemorySize, getFreeMemorySize here returns
 * bytes rather than megabytes.
 */
package com.eltevel.booster.management;

import android.app.ActivityManager;
import android.content.Context;

public class RamNrt {

    public static long totalRamSize(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the MemoryInfo object passed in, so that object must be created
        // before the call and read after it.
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

        // The result is in bytes, which ByteConverter.toSize can format: 1572864 gives log base
        // 1024 of about 2.06, so unit index 2 and the text "1.5 M".
        return mi.availMem;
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

        return mi.availMem;
    }
}
