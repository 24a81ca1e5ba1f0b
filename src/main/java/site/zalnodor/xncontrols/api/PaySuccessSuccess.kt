/*
 * Deferred task giving the parsed MyRespData<Boolean> result to its callback when invoked.
 */
package site.zalnodor.xncontrols.api

import site.zalnodor.xncontrols.api.respModel.MyRespData

class PaySuccessSuccess (
    private val callback: (MyRespData<Boolean>) ->Unit,
    private val  result: MyRespData<Boolean>
):() -> Unit{
    override fun invoke() {
        callback(result)
    }
}
