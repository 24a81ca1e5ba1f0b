/*
 * Shared API helpers that run callbacks on the main thread, send the user to login when the server
 * replies with code 401, and parse response JSON into MyRespData or MyRespPageData with Gson.
 */
@file:JvmName("MyApiKt")

package site.zalnodor.xncontrols.api

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import org.json.JSONObject
import site.zalnodor.xncontrols.activity.XnLoginActivity
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.MyRespPageData
import site.zalnodor.xncontrols.utils.UserUtils

/**
 * 线程传递，将其转为主线程
 *
 * @Param 执行的回调方法
 */
fun switchUiThread(function: () -> Unit) {
  // Every result task in this package reaches its handler through here.
  ThreadUtils.runOnUiThread {
    function()
  }
}

/**
 * 检查服务器返回的结果是否是需要登录，是则跳转到登录界面
 *
 * @param data 返回值
 * @param function 不需要登录执行的回调
 *
 * @Returns 无
 */
fun checkLogin(data: String, function: () -> Unit) {
  // Throws if data is not a JSON object or lacks an integer code field, and function is then never
  // called.
  val jsonObj = JSONObject(data)
  // On 401 the stored user data is cleared and the login screen is opened, and function is
  // skipped.
  if (jsonObj.getInt("code") == 401) {
    ToastUtils.showShort("请先登录!")
    UserUtils.clearUserMsg()
    ActivityUtils.startActivity(XnLoginActivity::class.java)
  } else {
    function()
  }
}

/**
 * 将服务器返回的json数据转为MyRespPageData<T>类
 *
 *
 * 使用示例：
 * ```kotlin
 * data?.toRespPageData<AppInfo>()
 * ```
 *
 * @return MyRespPageData<T>
 */
inline fun <reified T> String.toRespPageData(): MyRespPageData<T> {
  // Only T's raw class becomes the type argument that Gson uses to fill the data fields.
  val modelType = ParameterizedTypeImpl(MyRespPageData::class.java,
      arrayOf(T::class.java)
  )
  return Gson().fromJson(this, modelType) as MyRespPageData<T>
}

/**
 * 将服务器返回的json数据转为MyRespData<T>类
 *
 * 使用示例：
 * ```kotlin
 * data?.toRespData<AppVersionInfo>()
 * ```
 *
 * @return MyRespData<T>
 */
inline fun <reified T> String.toRespData(): MyRespData<T> {
  val modelType = ParameterizedTypeImpl(MyRespData::class.java,
      arrayOf(T::class.java)
  )
  return Gson().fromJson(this, modelType) as MyRespData<T>
}
