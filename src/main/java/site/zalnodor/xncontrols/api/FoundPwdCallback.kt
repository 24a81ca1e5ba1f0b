/*
 * Delivers the outcome of the password-recovery code request on the main thread: failures go to
 * the optional error handler, and parsed MyRespData<String> bodies go to the success handler.
 */
package site.zalnodor.xncontrols.api

import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

/**
 * @description 找回密码时发送验证码的回调
 */
class FoundPwdCallback(private val error: ((Exception) -> Unit)?,
                       private val callback: (MyRespData<String>) -> Unit) : NetworkUtil.RespCallBack<String>() {
  override fun onFailure(call: Call, e: Exception) {
    switchUiThread(FoundPwdErrorTask(error, e))
    println("请求失败" + e.message)
  }

  override fun onResponse(call: Call, data: String) {
    // Parsing happens on the calling thread, so malformed JSON throws here before anything is
    // posted to the main thread.
    val model = data.toRespData<String>()
    switchUiThread(FoundPwdSuccessTask(callback, model))
  }
}
