/*
 * Runs the optional error handler with the captured exception; a null handler leaves the failure
 * unreported.
 */
package site.zalnodor.xncontrols.api

/**
 * @description 登录接口的错误回调
 */
class UserLoginErrorTask(private val error: ((Exception) -> Unit)?, private val e: Exception) : () -> Unit {
  override fun invoke() {
    error?.invoke(e)
  }
}
