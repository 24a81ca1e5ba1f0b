/*
 * Tracks the signed-in user's session. Login is judged by a non-blank stored token, and user and
 * VIP details are kept as JSON strings in XnGlobalData and parsed with one shared Gson.
 * checkAndUpdateVip fetches VIP status into the in-memory vipInfo, which checkVip and
 * getCurrentVipInfo read. checkVip reports false while vipInfo is null. clearUserMsg resets every
 * stored value and the in-memory copy.
 */
package site.zalnodor.xncontrols.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import site.zalnodor.xncontrols.activity.XnLoginActivity
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo
import site.zalnodor.xncontrols.api.switchUiThread

object UserUtils {

    val gson by lazy {
        Gson()
    }

    /*** 判断当前是否登录 */
    fun isLogin(): Boolean = XnGlobalData.tokenValue.currentValue.isNotBlank()

    /*** 更新用户性别 */
    fun updateCurrentUserInfo(sex: String) {
        val userInfo = getCurrentUserInfo()
        userInfo?.apply {
            userSex = sex
        }
        // The whole object is written back, so the new sex is seen by later getCurrentUserInfo
        // calls.
        XnGlobalData.userInfo.value = gson.toJson(userInfo)
    }

    /*** 获取用户信息 */
    fun getCurrentUserInfo(): XnUserLoginInfo.XnUserInfo? {
        // Each call parses a fresh object from the stored JSON, so edits to it are lost unless
        // saved back.
        return if (isLogin()) {
            gson.fromJson<XnUserLoginInfo.XnUserInfo>(
                XnGlobalData.userInfo.currentValue,
                XnUserLoginInfo.XnUserInfo::class.java
            )
        } else {
            null
        }
    }

    fun checkAndUpdateVip() {
        if (isLogin()) {
            MyApi.checkVip({}, {
                // On a non-200 reply, any cached VIP record has its status forced to 0 and is
                // saved back. With no cached record, nothing is stored.
                if (it.code == 200) {
                    vipInfo = it.data
                    XnGlobalData.vipInfo.value = gson.toJson(it.data)
                } else if (XnGlobalData.vipInfo.currentValue.isNotBlank()) {
                    val localVipInfo =
                        gson.fromJson(XnGlobalData.vipInfo.currentValue, VipInfo::class.java)
                    localVipInfo.vipStatus = 0
                    vipInfo = it.data
                    XnGlobalData.vipInfo.value = gson.toJson(localVipInfo)
                }
            })
        }

    }

    /*** 校验是否有用户的操作权限 */
    fun checkLogin(function: (() -> Unit)? = null) {
        // When logged out, the callback is never invoked.
        if (isLogin()) {
            function?.invoke()
        } else {
            switchUiThread {
                ToastUtils.showShort("还未登录,请先登录")
                ActivityUtils.startActivity(XnLoginActivity::class.java)
            }
        }
    }

    /*** 校验当前用户是否为VIP */
    fun checkVip(function: ((Boolean) -> Unit)? = null) {
        if (isLogin()) {
            val vipInfo = vipInfo
            if (vipInfo == null) {
                function?.invoke(false)
            } else {
                function?.invoke(vipInfo.vipStatus == 1)
            }
        } else {
            // Unlike checkLogin, no toast is shown, and the callback is skipped when logged out.
            ActivityUtils.startActivity(XnLoginActivity::class.java)
        }

    }

    var vipInfo: VipInfo? = null

    fun clearUserMsg() {
        XnGlobalData.tokenName.resetValue()
        XnGlobalData.tokenValue.resetValue()
        XnGlobalData.userInfo.resetValue()
        XnGlobalData.vipInfo.resetValue()
        vipInfo = null

    }

    fun getCurrentVipInfo(): VipInfo? {
        return vipInfo
    }

}
