/*
 * Forwards OkHttp results to a RespCallBack: IOExceptions go unchanged, the body text goes to
 * onResponse, and a null body becomes a failure.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import site.zalnodor.xncontrols.utils.NetworkUtil

class MoreAppInfoGetCallback(private val callBack: NetworkUtil.RespCallBack<*>): Callback {
    override fun onFailure(call: Call, e: IOException) {
        callBack.onFailure(call,e)
    }
    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body into memory and closes it, so it can only be read once.
        val result = response.body?.string()
        if (result != null) {
            (callBack as NetworkUtil.RespCallBack<Any?>).onResponse(call, result)
        } else {
            callBack.onFailure(call,Exception("数据获取失败!"))
        }
    }
}
