/*
 * Decodes a paged MoreAppInfo response with Gson and delivers it, or the error, through
 * switchUiThread. A parse failure is funneled into onFailure, so parse and transport errors look
 * the same to the caller.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MoreAppInfo
import site.zalnodor.xncontrols.api.respModel.MyRespPageData
import site.zalnodor.xncontrols.utils.NetworkUtil

class MoreAppInfoCallback(private val error: ((Exception) -> Unit)?,private val callback: (MyRespPageData<MoreAppInfo>) -> Unit): NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败${e.message}")
    }
    override fun onResponse(call: Call, data: String) {
        // MoreAppInfo is passed as the type argument so Gson builds MoreAppInfo items instead of
        // generic maps.
        val respType: Type = ParameterizedTypeImpl(MyRespPageData::class.java, arrayOf<Type>(MoreAppInfo::class.java))
        // Malformed JSON or an empty body goes to onFailure.
        val result = try {
            Gson().fromJson<MyRespPageData<MoreAppInfo>>(data,respType) as MyRespPageData<MoreAppInfo>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread {
            callback.invoke(result)
        }
    }
}
