package site.zalnodor.xncontrols.api.interceptor

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import site.zalnodor.xncontrols.api.UrlConstant
import site.zalnodor.xncontrols.api.XnGlobalData

/**
 * Adds the saved login token header to the web API's requests while logged in.
 */
class CommonHeaderInterceptor : Interceptor {
    // The hosts of UrlConstant.DOMAIN and of MyApi's URLs; comic sites get no token.
    private val apiHosts = setOf(UrlConstant.DOMAIN.toHttpUrl().host, "xnweb-api.example")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val name = XnGlobalData.tokenName.currentValue
        val value = XnGlobalData.tokenValue.currentValue
        if (name.isBlank() || value.isBlank() || request.url.host !in apiHosts) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header(name, value).build())
    }
}
