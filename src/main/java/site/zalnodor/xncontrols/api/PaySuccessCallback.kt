/*
 * Parses a raw response body as MyRespData<Boolean> with Gson and queues the outcome through
 * switchUiThread. A parsed result is queued as a PaySuccessSuccess for callback. A transport
 * failure or parse error is queued as a PaySuccessFailure for the optional error handler.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson

import java.lang.reflect.Type

import okhttp3.Call

import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class PaySuccessCallback(
    private val error: ((Exception) -> Unit)? = null,
    private val callback: (MyRespData<Boolean>) -> Unit
) : NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        // With error null the queued task does nothing, so the println is the only record.
        switchUiThread(PaySuccessFailure(error,e))
        println("请求失败" + e.message)
    }

    override fun onResponse(call: Call, data: String) {
        // javaObjectType gives the boxed java.lang.Boolean, because a generic type argument cannot
        // be the primitive boolean.
        val dataType: Type = ParameterizedTypeImpl(
            MyRespData::class.java,
            arrayOf<Type>(Class.forName(Boolean::class.javaObjectType.name))
        )
        // Malformed JSON or an empty body goes to onFailure.
        val listData = try {
            Gson().fromJson<Any>(
                data,
                dataType
            ) as MyRespData<Boolean>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread(PaySuccessSuccess(callback, listData))
    }
}
