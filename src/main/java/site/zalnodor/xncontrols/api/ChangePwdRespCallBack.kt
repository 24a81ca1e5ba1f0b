/*
 * Decodes a response string into MyRespData<String> and delivers it to callback, or delivers the
 * exception to the optional error lambda. Both deliveries are wrapped in switchUiThread. Because
 * JSON errors are caught and sent to onFailure, callers handle one error path for transport and
 * parsing.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class ChangePwdRespCallBack (
    private val error: ((e: Exception)->Unit)?,
    private val callback: (respData: MyRespData<String>)->Unit
): NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败${e.message}")
    }

    override fun onResponse(call: Call, data: String) {
        // Gson needs the element type, so the generic type MyRespData<String> is assembled
        // explicitly.
        val type = ParameterizedTypeImpl(MyRespData::class.java, arrayOf<Type>(String::class.java))
        // Malformed JSON or an empty body goes to onFailure.
        val respData = try {
            Gson().fromJson<MyRespData<String>>(data, type) as MyRespData<String>
        } catch (e: Exception) {
            // Returning here keeps a half-parsed or failed result from ever reaching callback.
            return onFailure(call, e)
        }
        switchUiThread {
            callback(respData)
        }
    }
}
