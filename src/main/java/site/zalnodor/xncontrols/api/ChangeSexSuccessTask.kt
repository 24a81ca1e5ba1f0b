/*
 * Captures a success lambda and its parsed MyRespData<String> as a no-argument function, so
 * delivery can be queued and run later.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData

class ChangeSexSuccessTask(
    private val callback: (respData: MyRespData<String>)->Unit,
    private val result: MyRespData<String>,
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
