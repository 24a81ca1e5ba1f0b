/*
 * Mutable order request fields; goodId starts empty and payWay starts at 1.
 */
package site.zalnodor.xncontrols.api.reqModel

class CreateOrderRequestParam {
    var goodId: String = ""
    var payWay: Int = 1
}
