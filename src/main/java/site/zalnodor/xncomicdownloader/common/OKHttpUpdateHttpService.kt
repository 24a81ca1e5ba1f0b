/*
 * Implements XUpdate's HTTP hook with OkHttp: asyncGet sends the request asynchronously and
 * reports on OkHttp's callback thread, passing the reply text to onSuccess, or an IOException to
 * onError on a network failure or a non-2xx code.
 */
package site.zalnodor.xncomicdownloader.common

import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * XUpdate's requests done with OkHttp: the update check is a GET, the params go into the query.
 */
class OKHttpUpdateHttpService : IUpdateHttpService {
    /**
     * One client per service, created on the first request.
     */
    private val client by lazy { OkHttpClient() }

    override fun asyncGet(url: String, params: Map<String, Any>?, callBack: IUpdateHttpService.Callback) {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            // Values are added as their toString, for example 3 becomes "3"; null params add
            // nothing.
            params?.forEach { (key, value) -> addQueryParameter(key, value.toString()) }
        }.build()
        client.newCall(Request.Builder().url(httpUrl).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the reply after either branch.
                response.use {
                    if (it.isSuccessful) {
                        // A missing body is passed on as an empty string.
                        callBack.onSuccess(it.body?.string() ?: "")
                    } else {
                        callBack.onError(IOException("HTTP ${it.code}"))
                    }
                }
            }
        })
    }
}
