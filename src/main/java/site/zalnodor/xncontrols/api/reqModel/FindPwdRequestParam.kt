/*
 * Groups email, code and pw strings, each starting empty, as one mutable request.
 */
package site.zalnodor.xncontrols.api.reqModel

class FindPwdRequestParam {
    var email: String = ""
    var code: String = ""
    var pw: String = ""
}
