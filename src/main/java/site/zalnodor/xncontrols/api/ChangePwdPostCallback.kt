/*
 * Bridges OkHttp's Callback to a NetworkUtil.RespCallBack<String>. I/O failures are passed
 * through, and the body text is forwarded unparsed.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import site.zalnodor.xncontrols.utils.NetworkUtil

class ChangePwdPostCallback (private val callBack: NetworkUtil.RespCallBack<String>): Callback {
    override fun onFailure(call: Call, e: IOException) {
        callBack.onFailure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
        // A null body is reported through onFailure with a fixed message rather than as an empty
        // response.
        val data = response.body?.string()
        if (data != null) {
            callBack.onResponse(call, data)
        } else {
            callBack.onFailure(call, Exception("数据获取失败!"))
        }
    }
}
