/*
 * Immutable notice record of eleven non-null properties, all strings except the integers createBy,
 * status and type.
 */
package site.zalnodor.xncontrols.api.respModel

data class AppNotice(
    val appId: String,
    val createBy: Int,
    val createTime: String,
    val htmlContent: String,
    val id: String,
    val mdContent: String,
    val status: Int,
    val sysUserName: String,
    val title: String,
    val type: Int,
    val xnAppItemName: String
)
