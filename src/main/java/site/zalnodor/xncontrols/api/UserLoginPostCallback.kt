/*
 * Bridges OkHttp's Callback for the login request to NetworkUtil.RespCallBack<String>, passing
 * IOExceptions straight through.
 */
package site.zalnodor.xncontrols.api

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import site.zalnodor.xncontrols.utils.NetworkUtil

class UserLoginPostCallback(private val callBack: NetworkUtil.RespCallBack<String>) : Callback {
  override fun onFailure(call: Call, e: IOException) {
    callBack.onFailure(call, e)
  }

  override fun onResponse(call: Call, response: Response) {
    // The body text is read in full whatever the HTTP status; only a missing body is turned into a
    // failure.
    val text = response.body?.string()
    if (text != null) {
      callBack.onResponse(call, text)
    } else {
      callBack.onFailure(call, Exception("数据获取失败!"))
    }
  }
}
