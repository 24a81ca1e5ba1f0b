/*
 * Pairs one user record with its token details as a single value; both parts are nested data
 * classes, so equals, hashCode and toString span all their fields.
 */
package site.zalnodor.xncontrols.api.respModel

data class XnUserLoginInfo(
    val admin: XnUserInfo,
    val tokenInfo: TokenInfo
) {


    data class TokenInfo(
        val isLogin: Boolean,
        val loginDevice: String,
        val loginId: String,
        val loginType: String,
        val sessionTimeout: Int,
        val tag: Any,
        val tokenActivityTimeout: Int,
        val tokenName: String,
        val tokenSessionTimeout: Int,
        val tokenTimeout: Int,
        val tokenValue: String
    )

    data class XnUserInfo(
        val avatar: String?,
        val createByAid: Int,
        val createTime: Any,
        val email: String,
        val id: Int,
        val loginCount: Int,
        val loginIp: String,
        val loginTime: String,
        val money: Int,
        val name: String,
        val password: String,
        val phone: Any,
        val pw: String,
        val roleId: Int,
        val status: Int,
        var userSex: String
    )
}
