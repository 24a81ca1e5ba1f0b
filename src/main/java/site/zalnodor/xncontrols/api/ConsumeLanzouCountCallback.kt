/*
 * Decodes a response body into MyRespData<String> and delivers it to the success lambda through
 * switchUiThread. A parse exception ends onResponse early through onFailure, so the success lambda
 * gets no result for that body. Failures reach the optional error lambda and are also printed.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class ConsumeLanzouCountCallback(
    private val error: ((Exception) -> Unit)?,
    private val callback: (MyRespData<String>) -> Unit
) : NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败" + e.message)
    }

    override fun onResponse(call: Call, data: String) {

        // Gson needs this type so that it keeps the String type argument that erasure drops from
        // MyRespData.
        val type: Type = ParameterizedTypeImpl(
            MyRespData::class.java, arrayOf(
                Class.forName(String::class.java.name)
            )
        )
        // Malformed JSON or an empty body goes to onFailure.
        val result: MyRespData<String> = try {
            Gson().fromJson(data, type) as MyRespData<String>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread {
            callback(result)
        }
    }
}
