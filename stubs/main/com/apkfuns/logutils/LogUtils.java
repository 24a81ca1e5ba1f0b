/*
 * Stand-in for apkfuns LogUtils (com.apkfuns.logutils.LogUtils): d/e go to Android's log and, when
 * the file log is enabled, to a file under the configured path.
 */
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";
    private static final Log2FileConfig log2FileConfig = new Log2FileConfig();

    public static Log2FileConfig getLog2FileConfig() {
        return log2FileConfig;
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
        log2FileConfig.write("D", String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
        log2FileConfig.write("E", String.valueOf(msg));
    }
}
