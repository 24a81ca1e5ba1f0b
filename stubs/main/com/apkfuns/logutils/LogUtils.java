/*
 * Stand-in for apkfuns LogUtils (com.apkfuns.logutils.LogUtils): d/e go to Android's log, whose
 * recent lines this process keeps for a log viewer, and, when the file log is enabled, to a file
 * under the configured path.
 */
package com.apkfuns.logutils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogUtils {
    private static final String TAG = "LogUtils";
    private static final Log2FileConfig log2FileConfig = new Log2FileConfig();
    private static final List<String> lines = new CopyOnWriteArrayList<>();

    /** The last 1000 lines logged, oldest first, as Android's log buffer holds them. */
    public static List<String> getLines() {
        return lines;
    }

    private static void keep(String level, String msg) {
        lines.add(level + "/" + TAG + ": " + msg);
        if (lines.size() > 1000) lines.remove(0);
    }

    public static Log2FileConfig getLog2FileConfig() {
        return log2FileConfig;
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
        keep("D", String.valueOf(msg));
        log2FileConfig.write("D", String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
        keep("E", String.valueOf(msg));
        log2FileConfig.write("E", String.valueOf(msg));
    }
}
