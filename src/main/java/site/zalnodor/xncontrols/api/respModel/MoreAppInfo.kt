/*
 * Immutable app description record of fourteen non-null properties; only createBy and type are
 * integers, so free and status are strings here.
 */
package site.zalnodor.xncontrols.api.respModel

data class MoreAppInfo(
    val blogUrl: String,
    val createBy: Int,
    val createTime: String,
    val free: String,
    val htmlContent: String,
    val id: String,
    val logo: String,
    val mdContent: String,
    val name: String,
    val purchaseTip: String,
    val shortDesc: String,
    val status: String,
    val type: Int,
    val vipOption: String
)
