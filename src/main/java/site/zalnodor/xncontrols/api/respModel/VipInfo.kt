/*
 * Holds one VIP record's fields; vipStatus is its one var, so it can change in place.
 */
package site.zalnodor.xncontrols.api.respModel

data class VipInfo(
    val appId: String,
    val createTime: String,
    val endTime: String,
    val id: Int,
    val startTime: String,
    val updateTime: String,
    val sysUserName: String?,
    val userId: Int,
    var vipStatus: Int,
    val xnAppItemName: String?
)
