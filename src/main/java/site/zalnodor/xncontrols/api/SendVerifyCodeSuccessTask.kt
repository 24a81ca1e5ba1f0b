/*
 * Captures the parsed result so the success handler can be called later on the main thread.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData

/**
 * @description 发送验证码的成功回调
 */
class SendVerifyCodeSuccessTask(private val callback: (MyRespData<String>) -> Unit, private val result: MyRespData<String>) : () -> Unit {
  override fun invoke() {
    callback(result)
  }
}
