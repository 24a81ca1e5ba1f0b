/*
 * Parses a paged response string into MyRespPageData<VersionInfo> with Gson, then calls callback
 * through switchUiThread. Any failure, from the transport or from parsing, is printed and given to
 * the optional error lambda, so the caller sees at most one of the two lambdas per request.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespPageData
import site.zalnodor.xncontrols.api.respModel.VersionInfo
import site.zalnodor.xncontrols.utils.NetworkUtil

class HistoryListCallback(private val error: ((Exception) -> Unit)?,private val callback: (MyRespPageData<VersionInfo>) -> Unit): NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        // This is printed after error is scheduled, whether or not error is set.
        println("请求失败${e.message}")
    }
    override fun onResponse(call: Call, data: String) {
        val respType: Type = ParameterizedTypeImpl(MyRespPageData::class.java, arrayOf<Type>(VersionInfo::class.java))
        // An empty body makes Gson return null, which this non-null cast rejects by throwing; that
        // and malformed JSON go to onFailure.
        val result = try {
            Gson().fromJson<MyRespPageData<VersionInfo>>(data,respType) as MyRespPageData<VersionInfo>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread {
            callback.invoke(result)
        }
    }
}
