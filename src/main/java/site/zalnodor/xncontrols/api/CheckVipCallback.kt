/*
 * Turns a raw response body into a MyRespData<VipInfo> and hands it to the success lambda through
 * switchUiThread. Any exception thrown while parsing inside the checkLogin block is caught and
 * routed to onFailure. onFailure passes the exception to the optional error lambda and prints its
 * message.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.Call
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.utils.NetworkUtil

class CheckVipCallback(
    private val error: ((Exception) -> Unit)?,
    private val callback: (MyRespData<VipInfo>) -> Unit
) : NetworkUtil.RespCallBack<String>() {
    /**
     * When the error lambda is null, the failure is only printed.
     */
    override fun onFailure(call: Call, e: Exception) {
        switchUiThread {
            error?.invoke(e)
        }
        println("请求失败" + e.message)
    }

    override fun onResponse(call: Call, data: String) {
        // Parsing and delivery happen only if checkLogin runs this block with the response body.
        // Malformed JSON or an empty body goes to onFailure.
        try {
            checkLogin(data) {
                // Gson needs the full generic type MyRespData<VipInfo>, because a class literal
                // alone loses the type argument to erasure.
                val type: Type = ParameterizedTypeImpl(
                    MyRespData::class.java, arrayOf(
                        Class.forName(VipInfo::class.java.name)
                    )
                )
                val result: MyRespData<VipInfo> = Gson().fromJson(data, type) as MyRespData<VipInfo>
                switchUiThread {
                    callback(result)
                }
            }
        } catch (e: Exception) {
            onFailure(call, e)
        }
    }
}
