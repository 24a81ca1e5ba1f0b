/*
 * Parses a response string into MyRespData<String> with Gson and passes it to callback through
 * switchUiThread. Network and parse errors both reach error the same way, and they are printed
 * even when error is null.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class FindPwdCallback(private val error: ((Exception) -> Unit)?,private val callback: (MyRespData<String>) -> Unit): NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败${e.message}")
    }
    override fun onResponse(call: Call, data: String) {
        // Spelling out the String argument keeps the generic payload typed for Gson despite
        // erasure.
        val respType: Type = ParameterizedTypeImpl(MyRespData::class.java, arrayOf<Type>(String::class.java))
        // Malformed JSON or an empty body goes to onFailure.
        val result = try {
            Gson().fromJson<MyRespData<String>>(data,respType) as MyRespData<String>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread {
            callback.invoke(result)
        }
    }
}
