/*
 * Picks the internal cache folder and, when present as a folder, the external one; the total size
 * is summed across them through FileUtil and formatted in K, M or G, and clearing deletes each
 * folder's files through FileUtil.
 */
package com.norrilia.andthecow.util;

import android.content.Context;

import java.io.File;

/** The size of the app's cache folders, and clearing them. */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            // The running total is passed in and returned, so each folder adds to it.
            size = FileUtil.calculateLength(dir, size);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            FileUtil.deteteFiles(dir);
        }
    }

    private static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        // Without usable external storage only the internal cache is counted or cleared.
        if (external == null || !external.isDirectory()) {
            return new File[]{context.getCacheDir()};
        }
        return new File[]{context.getCacheDir(), external};
    }

    /**
     * 1536 bytes gives "1.50 K", 3145728 bytes gives "3.00 M", and anything under 1024 bytes shows
     * "0 K"; the decimal separator follows the default locale.
     */
    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0 K";
        }
        if (kb < 1024) {
            return String.format("%.2f K", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format("%.2f M", mb);
        }
        return String.format("%.2f G", mb / 1024);
    }
}
