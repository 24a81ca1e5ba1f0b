/*
 * Delivers the login request's outcome on the main thread: failures go to the optional error
 * handler, and the body, parsed into MyRespData<XnUserLoginInfo>, goes to the success handler.
 */
package site.zalnodor.xncontrols.api

import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo
import site.zalnodor.xncontrols.utils.NetworkUtil

/**
 * @description 登录接口的回调
 */
class UserLoginCallback(private val error: ((Exception) -> Unit)?,
                        private val callback: (MyRespData<XnUserLoginInfo>) -> Unit) : NetworkUtil.RespCallBack<String>() {
  override fun onFailure(call: Call, e: Exception) {
    switchUiThread(UserLoginErrorTask(error, e))
    println("请求失败" + e.message)
  }

  override fun onResponse(call: Call, data: String) {
    // The body is parsed into the XnUserLoginInfo model before posting, so malformed JSON throws
    // on this thread.
    val model = data.toRespData<XnUserLoginInfo>()
    switchUiThread(UserLoginSuccessTask(callback, model))
  }
}
