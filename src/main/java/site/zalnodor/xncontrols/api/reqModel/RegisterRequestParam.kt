/*
 * Collects name, pw, email and code as mutable strings that all default to empty.
 */
package site.zalnodor.xncontrols.api.reqModel

class RegisterRequestParam {
    var name: String = ""
    var pw: String = ""
    var email: String = ""
    var code: String = ""
}
