/*
 * Bridges OkHttp to a RespCallBack<String>. IOExceptions pass straight through. A non-null body
 * goes to onResponse as raw text for any HTTP status, and a missing body becomes a failure with
 * its own Exception.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import site.zalnodor.xncontrols.utils.NetworkUtil

class FindPwdPostCallback(private val callBack: NetworkUtil.RespCallBack<String>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        this.callBack.onFailure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        if (json != null) {
            this.callBack.onResponse(call, json)
        } else {
            this.callBack.onFailure(call, Exception("数据获取失败!"))
        }
    }
}
