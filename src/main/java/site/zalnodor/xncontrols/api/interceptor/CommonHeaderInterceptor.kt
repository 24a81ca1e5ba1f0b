package site.zalnodor.xncontrols.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import site.zalnodor.xncontrols.api.XnGlobalData

/**
 * Adds the saved login token header to every request while logged in.
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val name = XnGlobalData.tokenName.currentValue
        val value = XnGlobalData.tokenValue.currentValue
        if (name.isBlank() || value.isBlank()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header(name, value).build())
    }
}
