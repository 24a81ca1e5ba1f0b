/*
 * Turns a raw response body into a MyRespData<String> with Gson and routes the outcome through
 * switchUiThread. A parse error or transport failure becomes a ChangeSexFailureTask built from the
 * optional error handler. A parsed result becomes a ChangeSexSuccessTask built from callback.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson

import java.lang.reflect.Type

import okhttp3.Call

import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class ChangeSexCallback(
    private val error: ((Exception) -> Unit)? = null,
    private val callback: (MyRespData<String>) -> Unit
) : NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread(ChangeSexFailureTask(error,e))
        println("请求失败" + e.message)
    }

    override fun onResponse(call: Call, data: String) {
        val dataType: Type = ParameterizedTypeImpl(
            MyRespData::class.java,
            arrayOf<Type>(String::class.java)
        )
        // Malformed JSON or an empty body goes to onFailure.
        val respData = try {
            Gson().fromJson<Any>(
                data,
                dataType
            ) as MyRespData<String>
        } catch (e: Exception) {
            // Returning here stops the success task from also being queued after the failure task.
            return onFailure(call, e)
        }
        switchUiThread(ChangeSexSuccessTask(callback, respData))
    }
}
