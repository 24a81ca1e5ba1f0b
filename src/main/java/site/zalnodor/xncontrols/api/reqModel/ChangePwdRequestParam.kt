/*
 * Holds the old and new password as mutable strings, both defaulting to empty.
 */
package site.zalnodor.xncontrols.api.reqModel

class ChangePwdRequestParam {
    var oldPw: String = ""
    var newPw: String = ""
}
