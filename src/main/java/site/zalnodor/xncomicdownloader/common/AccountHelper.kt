/*
 * Forwards login checks to UserUtils. One overload returns the current login state, and the other
 * hands a callback to UserUtils.checkLogin.
 */
package site.zalnodor.xncomicdownloader.common

import site.zalnodor.xncontrols.utils.UserUtils

class AccountHelper {
    companion object {
        fun isLogin(): Boolean = UserUtils.isLogin()
        fun isLogin(lbd: () -> Unit) {
            UserUtils.checkLogin(lbd)
        }
    }
}
