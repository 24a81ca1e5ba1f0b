/*
 * Parses a response string into MyRespData<AppNotice> with Gson and passes the result, or any
 * failure, to the caller's lambdas through switchUiThread. A parse error reuses onFailure, so one
 * response never runs both callback and error.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.AppNotice
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil

class AppNoticeCallback(private val error: ((Exception) -> Unit)?,private val callback: (MyRespData<AppNotice>) -> Unit): NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败${e.message}")
    }
    override fun onResponse(call: Call, data: String) {
        // The explicit type argument lets Gson build AppNotice objects inside MyRespData rather
        // than generic maps.
        val respType: Type = ParameterizedTypeImpl(MyRespData::class.java, arrayOf<Type>(AppNotice::class.java))
        // Malformed JSON or an empty body goes to onFailure.
        val result = try {
            Gson().fromJson<MyRespData<AppNotice>>(data,respType) as MyRespData<AppNotice>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        switchUiThread {
            callback.invoke(result)
        }
    }
}
