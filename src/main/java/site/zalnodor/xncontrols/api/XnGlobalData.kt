/*
 * Keeps the app's login state in one singleton: each GlobalDataConfig entry pairs a private key
 * constant with an empty-string default, and XnwebInterceptor reads the token entries on every API
 * request.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xandroidutil.util.GlobalDataConfig
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo

object XnGlobalData {

    /**
     * 个人模式
     */
    const val personMode = false

    /**
     * 登录登录码
     */
    private const val TOKEN_NAME = "TOKEN_NAME"

    /**
     * 登录登录码的值
     */
    private const val TOKEN_VALUE = "TOKEN_VALUE"

    /**
     * 用户数据
     */
    private const val USER_INFO = "USER_INFO"

    /**
     * vip数据
     */
    private const val VIP_INFO = "VIP_INFO"

    /**
     * The interceptor sends tokenName's current value as a header name and tokenValue's as its
     * value, skipping both while the name is blank.
     */
    val tokenName = GlobalDataConfig(TOKEN_NAME, "")
    val tokenValue = GlobalDataConfig(TOKEN_VALUE, "")

    /**
     * 当前登录用户的信息
     */
    val xnUserInfo: XnUserLoginInfo.XnUserInfo? = null

    /**
     * 登录用户的信息
     */
    val userInfo = GlobalDataConfig(USER_INFO, "")

    /**
     * vip数据
     */
    val vipInfo = GlobalDataConfig(VIP_INFO, "")
}
