/*
 * Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService): no statistics service is
 * rebuilt; it only keeps what the app gives it.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean autoTrace;
    private static boolean autoTraceWebView;
    private static String userId;

    public static void autoTrace(Context context, boolean trace, boolean traceWebView) {
        autoTrace = trace;
        autoTraceWebView = traceWebView;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
