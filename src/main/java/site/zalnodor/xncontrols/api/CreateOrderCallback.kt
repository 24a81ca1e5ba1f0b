/*
 * Parses a response body as MyRespData<PayOrder> with a fresh Gson and passes the result to the
 * success lambda inside switchUiThread. A parse exception returns through onFailure. onFailure
 * hands the exception to the optional error lambda and prints its message.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.PayOrder
import site.zalnodor.xncontrols.utils.NetworkUtil

class CreateOrderCallback(
    private val error: ((Exception) -> Unit)?,
    private val callback: (MyRespData<PayOrder>) -> Unit
) : NetworkUtil.RespCallBack<String>() {
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            this.error?.invoke(e)
        }
        println("请求失败" + e.message)
    }

    override fun onResponse(call: Call, data: String) {
        val type: Type = ParameterizedTypeImpl(
            MyRespData::class.java, arrayOf(
                Class.forName(PayOrder::class.java.name)
            )
        )
        // Malformed JSON or an empty body goes to onFailure.
        val result = try {
            Gson().fromJson(data, type) as MyRespData<PayOrder>
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        // This line is reached only after a successful parse, so callback never gets a half-built
        // result.
        switchUiThread {
            this.callback(result)
        }
    }
}
