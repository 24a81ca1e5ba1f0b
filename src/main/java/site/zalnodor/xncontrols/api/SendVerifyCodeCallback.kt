/*
 * Delivers the outcome of the send-verification-code request on the main thread: failures go to
 * the optional error handler, and parsed MyRespData<String> bodies go to the success handler.
 */
package site.zalnodor.xncontrols.api

import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

/**
 * @description 发送验证码的回调
 */
class SendVerifyCodeCallback(private val error: ((Exception) -> Unit)?,
                             private val callback: (MyRespData<String>) -> Unit) : NetworkUtil.RespCallBack<String>() {
  override fun onFailure(call: Call, e: Exception) {
    switchUiThread(SendVerifyCodeErrorTask(error, e))
    println("请求失败" + e.message)
  }

  override fun onResponse(call: Call, data: String) {
    // Parsing runs on the calling thread, so malformed JSON throws here rather than reaching
    // error.
    val model = data.toRespData<String>()
    switchUiThread(SendVerifyCodeSuccessTask(callback, model))
  }
}
