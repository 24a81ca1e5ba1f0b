/*
 * Adds app headers to OkHttp requests for the API hosts and passes every other request through
 * unchanged. It rebuilds each matching request with an xn-app-id header and, while XnGlobalData
 * holds a non-blank token name, the login token header.
 */
package site.zalnodor.xncontrols.api

import com.blankj.utilcode.util.ResourceUtils
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class XnwebInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val host = request.url.host
        // Substring matching means any host containing either text, such as a subdomain, also gets
        // the headers.
        if (!(host.contains("localhost") || host.contains("controls-api.example"))) {
            return chain.proceed(request)
        }

        val newRequest = request.newBuilder().apply {
            method(request.method, request.body)
            request.headers?.also {
                for (name in it.names()) {
                    // header() replaces by name, so a header with several values keeps only the
                    // one Headers.get returns.
                    header(name, it[name].toString())
                }
            }
            // 所有请求都加上应用ID, 已登录时再加上登录码
            header("xn-app-id", appId)
            if (XnGlobalData.tokenName.currentValue.isNotBlank()) {
                header(XnGlobalData.tokenName.currentValue, XnGlobalData.tokenValue.currentValue)
            }
        }.build()

        return chain.proceed(newRequest)
    }

    companion object {
        /**
         * 应用ID, 通过读取assets/desc.json的appId字段设置
         */
        val appId: String by lazy {
            // Read once on first access, then cached; a missing file, blank text or absent appId
            // field all yield the placeholder.
            val jsonStr = ResourceUtils.readAssets2String("desc.json")
            if (jsonStr.isNullOrBlank()) {
                "YOUR_APP_ID"
            } else {
                JSONObject(jsonStr).optString("appId", "YOUR_APP_ID")
            }
        }
    }

}
