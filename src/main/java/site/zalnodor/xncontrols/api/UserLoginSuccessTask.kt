/*
 * Stores the parsed login response so the success handler receives it when this task is run on the
 * main thread.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo

/**
 * @description 登录接口的成功回调
 */
class UserLoginSuccessTask(private val callback: (MyRespData<XnUserLoginInfo>) -> Unit, private val result: MyRespData<XnUserLoginInfo>) : () -> Unit {
  override fun invoke() {
    callback(result)
  }
}
