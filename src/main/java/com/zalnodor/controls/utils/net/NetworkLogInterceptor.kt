/*
 * OkHttp interceptor that, when enabled, logs the method, URL and headers, then the reply code
 * with at most 64 KiB of the body; when disabled, it passes the request straight on.
 */
package com.zalnodor.controls.utils.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its reply when enabled.
 */
class NetworkLogInterceptor(private val enabled: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)
        Log.d(TAG, "--> ${request.method} ${request.url}\n${request.headers}")
        val response = chain.proceed(request)
        // peekBody reads a copy, so the caller can still read the full body.
        Log.d(TAG, "<-- ${response.code} ${request.url}\n${response.peekBody(MAX_BODY).string()}")
        return response
    }

    companion object {
        private const val TAG = "NetworkLog"
        private const val MAX_BODY = 64 * 1024L
    }
}
