/*
 * Pairs an app's details with the list of goods offered for it.
 */
package site.zalnodor.xncontrols.api.respModel

data class PurchaseInfo(
    val appInfo: MoreAppInfo,
    val goodList: List<Good>
) {
    /**
     * One purchasable good; price is a Double and its content comes in HTML and Markdown forms.
     */
    data class Good(
        val appId: String,
        val codeType: Int,
        val createTime: String,
        val htmlContent: String,
        val id: String,
        val mdContent: String,
        val name: String,
        val payContent: String,
        val price: Double,
        val status: Int,
        val type: Int,
        val updateTime: String,
        val xnAppItemName: String
    )
}
