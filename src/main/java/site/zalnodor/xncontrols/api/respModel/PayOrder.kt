/*
 * Carries a created order's ID and the URL to pay it.
 */
package site.zalnodor.xncontrols.api.respModel

data class PayOrder(
    val orderId: String,//订单ID
    val payUrl: String //支付跳转URI
)
