/*
 * Reads each OkHttp response body as text and forwards it to the wrapped RespCallBack<String>.
 * Transport IOExceptions are forwarded unchanged.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import site.zalnodor.xncontrols.utils.NetworkUtil

class LanzouCountGetCallback(private val callBack: NetworkUtil.RespCallBack<String>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        this.callBack.onFailure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
        // An OkHttp body can be read only once, so the text is kept in json.
        val json = response.body?.string()
        if (json != null) {
            if (String::class == String::class) {
                this.callBack.onResponse(call, json)
            } else {
                val data = NetworkUtil.gson.fromJson(json, String::class.java)
                this.callBack.onResponse(call, data)
            }
        } else {
            // A null body still reaches the wrapped callback, as an onFailure call.
            this.callBack.onFailure(call, Exception("数据获取失败!"))
        }
    }
}
