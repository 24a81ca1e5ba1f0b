/*
 * Holds a single mutable sex string, which stays empty until a caller sets it.
 */
package site.zalnodor.xncontrols.api.reqModel

class UpdateUserRequestParam {
    var sex: String = ""
}
