/*
 * Holds one order's id, payment URL, item name and price.
 */
package site.zalnodor.xncontrols.activity

data class PayInfo(
    val orderId: String,
    val payUrl: String,
    val goodName: String,
    val price: Double
) {
}
