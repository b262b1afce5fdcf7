/*
 * Turns byte counts into readable strings using 1024-based units, and converts bytes into
 * megabytes as a float.
 */
package com.eltevel.booster.management;

import java.text.DecimalFormat;

public class ByteConverter {

    public static String toSize(long size) {
        if (size <= 0) {
            return "0";
        } else {
            final String[] units = new String[]{"B", "KB", "M", "G", "T"};
            // The integer part of log base 1024 picks the unit: for 1536 it is 1, giving 1536/1024
            // = 1.5 and the text "1.5 KB".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat formating = new DecimalFormat("#,##0.#");
            return formating.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

    public static String toSizeNet(long size) {
        if (size <= 0) {
            return "0";
        } else {
            final String[] units = new String[]{"Byte", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat formating = new DecimalFormat("#,##0.#");
            return formating.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

    public static float getMB(long size) {
        // For 1048576 bytes this returns 1.0.
        float x = 1024 * 1024;
        return size / x;
    }
}
