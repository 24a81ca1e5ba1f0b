/*
 * Adapts an OkHttp Callback to a RespCallBack<String>: an IOException is forwarded unchanged, and
 * a response body is read in full as text and passed on.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import site.zalnodor.xncontrols.utils.NetworkUtil

class LanzouHasCountHttpCallback(
    private val callBack: NetworkUtil.RespCallBack<String>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callBack.onFailure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val data = response.body?.string()
        // Only a missing body counts as failure here; the status code is never checked, so an
        // error page still reaches onResponse.
        if (data != null) {
            if (String::class == String::class) {
                callBack.onResponse(call, data as String)
            } else {
                val t = NetworkUtil.gson.fromJson(data, String::class.java)
                callBack.onResponse(call, t)
            }
        } else {
            callBack.onFailure(call, Exception("数据获取失败!"))
        }
    }
}
