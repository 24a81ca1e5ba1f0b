/*
 * Deferred task that hands the parsed MyRespData<String> result to its callback when invoked.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData

class LanzouOldUserSuccess (
    private val callback: (MyRespData<String>) ->Unit,
    private val  result: MyRespData<String>
):() -> Unit{
    override fun invoke() {
        callback(result)
    }
}
