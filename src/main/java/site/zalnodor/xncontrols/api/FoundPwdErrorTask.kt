/*
 * When run, passes the stored failure to the error handler; a null handler ignores it.
 */
package site.zalnodor.xncontrols.api

/**
 * @description 找回密码时发送验证码的错误回调
 */
class FoundPwdErrorTask(private val error: ((Exception) -> Unit)?, private val e: Exception) : () -> Unit {
  override fun invoke() {
    error?.invoke(e)
  }
}
