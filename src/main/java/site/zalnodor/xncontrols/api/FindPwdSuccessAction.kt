/*
 * Deferred action that, when invoked, hands the stored result to the success lambda.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData

internal class FindPwdSuccessAction(private val callback: (MyRespData<String>) -> Unit, private val result: MyRespData<String>) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
