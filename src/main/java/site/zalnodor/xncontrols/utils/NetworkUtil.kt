/*
 * Shared OkHttp helper that builds GET, form POST and JSON POST requests, runs them
 * asynchronously, parses the reply with Gson into the caller's type and reports through
 * RespCallBack. The reified inline functions capture T as a Type with TypeToken, which enqueue
 * uses to parse the body. Each call uses whichever client initConfig last set.
 */
package site.zalnodor.xncontrols.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import site.zalnodor.xncontrols.api.switchUiThread

object NetworkUtil {

    val gson: Gson by lazy { Gson() }

    private var debug = false
    private var client: OkHttpClient = OkHttpClient()

    /**
     * Replaces the client; calls already made keep the old one.
     */
    fun initConfig(debug: Boolean, builder: OkHttpClient.Builder) {
        this.debug = debug
        client = builder.build()
    }

    /**
     * The reply body is read as T on the OkHttp thread; onResponse/onFailure run on the main thread.
     */
    abstract class RespCallBack<T> {
        open fun onSuccess(data: T) {}
        open fun onError(e: Exception) {}
        /**
         * Overriding these without calling super skips onSuccess or onError.
         */
        open fun onResponse(call: Call, data: T) = onSuccess(data)
        open fun onFailure(call: Call, e: Exception) = onError(e)
    }

    /** Synchronous GET, the caller reads and closes the reply. */
    fun get(url: String, params: Map<String, Any?>, headers: Map<String, String>): Response =
        client.newCall(getRequest(url, params, headers)).execute()

    /**
     * The anonymous TypeToken subclass keeps T's full generic type, such as List<Book>, which a
     * plain class literal would lose.
     */
    inline fun <reified T> get(url: String, params: Map<String, Any?>, headers: Map<String, String>, callBack: RespCallBack<T>) =
        enqueue(getRequest(url, params, headers), object : TypeToken<T>() {}.type, callBack)

    inline fun <reified T> post(url: String, params: Map<String, Any?>, headers: Map<String, String>, callBack: RespCallBack<T>) {
        val form = FormBody.Builder()
        // A null value is sent as the text null.
        params.forEach { (k, v) -> form.add(k, v.toString()) }
        enqueue(buildRequest(url, headers).post(form.build()).build(), object : TypeToken<T>() {}.type, callBack)
    }

    inline fun <reified T> postJson(url: String, headers: Map<String, String>, body: Any, callBack: RespCallBack<T>) {
        val json = gson.toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType())
        enqueue(buildRequest(url, headers).post(json).build(), object : TypeToken<T>() {}.type, callBack)
    }

    fun getRequest(url: String, params: Map<String, Any?>, headers: Map<String, String>): Request {
        val httpUrl = url.toHttpUrl().newBuilder()
        // As in post, a null value becomes the text null in the query.
        params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v.toString()) }
        return buildRequest(httpUrl.build().toString(), headers).get().build()
    }

    fun buildRequest(url: String, headers: Map<String, String>): Request.Builder {
        val builder = Request.Builder().url(url)
        // header replaces any earlier value, so each name is sent once.
        headers.forEach { (k, v) -> builder.header(k, v) }
        return builder
    }

    fun <T> enqueue(request: Request, type: Type, callBack: RespCallBack<T>) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(call, e, callBack)

            override fun onResponse(call: Call, response: Response) {
                // The body is read and the reply closed before parsing; a read or Gson error goes
                // to onFailure.
                val data: T? = try {
                    val text = response.use { it.body?.string() }
                    @Suppress("UNCHECKED_CAST")
                    if (type == String::class.java) text as T? else gson.fromJson<T>(text, type)
                } catch (e: Exception) {
                    return fail(call, e, callBack)
                }
                // A null result, from a missing or empty body or a JSON null, fails with the HTTP
                // code. A non-2xx reply whose body parses goes to onResponse like any other.
                if (data == null) {
                    fail(call, IOException("数据获取失败! HTTP ${response.code}"), callBack)
                } else {
                    switchUiThread { callBack.onResponse(call, data) }
                }
            }
        })
    }

    private fun <T> fail(call: Call, e: Exception, callBack: RespCallBack<T>) {
        // Logged only in debug mode.
        if (debug) Log.w("NetworkUtil", "${call.request().url} failed", e)
        switchUiThread { callBack.onFailure(call, e) }
    }
}
