/*
 * Wraps each backend endpoint the app calls in one method that builds the request, hands it to
 * NetworkUtil, and forwards the outcome to two caller-supplied lambdas. The init block runs once,
 * on first access to MyApi, and passes an OkHttp builder with three interceptors to
 * NetworkUtil.initConfig, so that setup always precedes any request method below. Each method
 * picks get, post or postJson, a fixed URL, a parameter map or body object, and an anonymous
 * RespCallBack. That callback passes the typed MyRespData or MyRespPageData to callback, or an
 * exception to the optional error lambda. No state is kept between calls besides the client setup
 * and the shared Gson.
 */
package site.zalnodor.xncontrols.api

import com.google.gson.Gson
import com.zalnodor.controls.utils.net.NetworkLogInterceptor
import okhttp3.OkHttpClient
import site.zalnodor.xncontrols.api.interceptor.CommonHeaderInterceptor
import site.zalnodor.xncontrols.api.reqModel.ChangePwdRequestParam
import site.zalnodor.xncontrols.api.reqModel.CreateOrderRequestParam
import site.zalnodor.xncontrols.api.reqModel.FindPwdRequestParam
import site.zalnodor.xncontrols.api.reqModel.RegisterRequestParam
import site.zalnodor.xncontrols.api.reqModel.UpdateUserRequestParam
import site.zalnodor.xncontrols.api.respModel.AppNotice
import site.zalnodor.xncontrols.api.respModel.MoreAppInfo
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.MyRespPageData
import site.zalnodor.xncontrols.api.respModel.PayOrder
import site.zalnodor.xncontrols.api.respModel.PurchaseInfo
import site.zalnodor.xncontrols.api.respModel.VersionInfo
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo
import site.zalnodor.xncontrols.utils.NetworkUtil

/**
 * As a Kotlin object, MyApi has a single instance whose init block runs the first time any member
 * is touched.
 */
object MyApi {

    init {
        // OkHttp runs application interceptors in the order they are added, so
        // CommonHeaderInterceptor sees each request first and XnwebInterceptor second.
        // NetworkLogInterceptor sees it last, after both have had their turn, so reordering these
        // lines changes what gets logged.
        val client = OkHttpClient.Builder()
            .addInterceptor(CommonHeaderInterceptor())
            .addInterceptor(XnwebInterceptor())
            .addInterceptor(NetworkLogInterceptor(true))
        // The builder itself, not a built client, is handed over together with the flag true;
        // finishing and using it is up to NetworkUtil.
        NetworkUtil.initConfig(true,client)
    }

    /**
     * Created on the first read, then the same instance is reused by every caller for the life of
     * the process.
     */
    val gson: Gson by lazy { Gson() }

    /**
     * 注册
     */
    fun register(registerRequestParam : RegisterRequestParam,
                 error: ((Exception)->Unit)?=null,callback:(MyRespData<String>)->Unit){
        // Sends the caller-built RegisterRequestParam as the body. The empty String map passed
        // beside it is the same in every call in this object.
        NetworkUtil.postJson<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/register",hashMapOf<String, String>()
            ,registerRequestParam
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                // Hands the whole MyRespData wrapper to callback without inspecting it, so any
                // status it carries is left for the caller to check.
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                // Because error defaults to null, the safe call drops the exception when the
                // caller passed no handler, and nothing else reports it.
                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 登陆
     */
    fun userLogin(user:String,pwd:String, error: ((Exception)->Unit)?=null
                                      ,callback:(MyRespData<XnUserLoginInfo>)->Unit){
        // Uses plain post rather than postJson: user and pwd travel in a map under the keys key
        // and pw, not in a request object as register does.
        NetworkUtil.post<MyRespData<XnUserLoginInfo>>(
            "https://xnweb-api.example/xnwebApi/xnuser/login"
            ,hashMapOf("key" to user,"pw" to pwd)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<XnUserLoginInfo>>() {
                // The XnUserLoginInfo inside the wrapper is not stored here, so keeping it for
                // later calls is the caller's job.
                override fun onSuccess(data: MyRespData<XnUserLoginInfo>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 退出登陆
     */
    fun logout(error: ((Exception)->Unit)?=null
             ,callback:(MyRespData<String>)->Unit){
        // Both maps are empty, so the request carries only the URL plus whatever the client set up
        // in init adds.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/logout"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 发送验证码
     */
    fun sendVerifyCode(email:String
                , error: ((Exception)->Unit)?=null
                , callback:(MyRespData<String>)->Unit){
        // Same endpoint as sendVerifyCodeByFoundPwd; the two differ only in codeType, 1 here and 2
        // there. The map mixes a String and an Int value, so its value type is inferred as a
        // common supertype rather than String.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/sendVerifyCode"
            ,hashMapOf("mail" to email,"codeType" to 1)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 发送验证码(找回密码)
     */
    fun sendVerifyCodeByFoundPwd(email:String
                , error: ((Exception)->Unit)?=null
                , callback:(MyRespData<String>)->Unit){
        // Copy of sendVerifyCode except that codeType is 2, so a change to the URL or keys has to
        // be made in both.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/sendVerifyCode"
            ,hashMapOf("mail" to email,"codeType" to 2)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 找回密码
     */
    fun findPwd(findPwdRequestParam : FindPwdRequestParam,
                 error: ((Exception)->Unit)?=null,callback:(MyRespData<String>)->Unit){
        // Posts the caller's FindPwdRequestParam as it is; no field is checked or filled in here.
        NetworkUtil.postJson<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/findPwd"
            ,hashMapOf<String, String>()
            ,findPwdRequestParam
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 修改密码
     */
    fun changePwd(changePwdRequestParam : ChangePwdRequestParam,
                error: ((Exception)->Unit)?=null,callback:(MyRespData<String>)->Unit){
        // Same postJson pattern as findPwd, with ChangePwdRequestParam as the body.
        NetworkUtil.postJson<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/changePwd"
            ,hashMapOf<String, String>()
            ,changePwdRequestParam
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 修改用户信息
     */
    fun changeSex(param : UpdateUserRequestParam, error: ((Exception)->Unit)?=null
                                         , callback:(MyRespData<String>)->Unit){
        // Whatever fields the UpdateUserRequestParam holds, this always targets the changeSex
        // path.
        NetworkUtil.postJson<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/changeSex"
            ,hashMapOf<String, String>()
            ,param
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 是否是VIP
     */
    fun checkVip(error: ((Exception)->Unit)?=null
                 ,callback:(MyRespData<VipInfo>)->Unit){
        // Takes no input, so the VipInfo returned depends only on what the shared client sends
        // along with the request.
        NetworkUtil.get<MyRespData<VipInfo>>(
            "https://xnweb-api.example/xnwebApi/xnuser/checkVip"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<VipInfo>>() {
                override fun onSuccess(data: MyRespData<VipInfo>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }


    /**
     * 获取历史版本数据
     */
    fun getHistoryListData(page:Int,pageSize:Int
                                        , error: ((Exception)->Unit)?=null
                                        ,callback:(MyRespPageData<VersionInfo>)->Unit){
        // This is the only method here whose URL comes from UrlConstant rather than a literal.
        // page and pageSize pass through unchanged: page 2 and pageSize 20 become map entries page
        // to 2 and pageSize to 20.
        NetworkUtil.get<MyRespPageData<VersionInfo>>(
            UrlConstant.VERSION_HISTORY
            ,hashMapOf("page" to page,"pageSize" to pageSize)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespPageData<VersionInfo>>() {
                // Paged results arrive wrapped in MyRespPageData instead of MyRespData.
                override fun onSuccess(data: MyRespPageData<VersionInfo>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }


    fun getMoreAppInfo(pageNo:Int, pageSize:Int,type:String="",
                                  error: ((Exception)->Unit)?=null
                               ,callback:(MyRespPageData<MoreAppInfo>)->Unit){
        // The paging key is pageNo here but page in getHistoryListData. sortType is fixed at 4,
        // and type is always in the map, even when the caller keeps its default.
        NetworkUtil.get<MyRespPageData<MoreAppInfo>>(
            "https://xnweb-api.example/xnwebApi/xnAppInfo/getMoreApp"
            ,hashMapOf("pageNo" to pageNo,"pageSize" to pageSize,"type" to type,"sortType" to 4)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespPageData<MoreAppInfo>>() {
                override fun onSuccess(data: MyRespPageData<MoreAppInfo>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 获取APP公告
     */
    fun getAppNotice(error: ((Exception)->Unit)?=null
                           ,callback:(MyRespData<AppNotice>)->Unit){
        // Sends no parameters, so this method can only return the one AppNotice the server
        // chooses.
        NetworkUtil.get<MyRespData<AppNotice>>(
            "https://xnweb-api.example/xnwebApi/appNotice/getLastNotice"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<AppNotice>>() {
                override fun onSuccess(data: MyRespData<AppNotice>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 获取应用内付费商品信息
     */
    fun getPurchaseInfo(error: ((Exception)->Unit)?=null
                     ,callback:(MyRespData<PurchaseInfo>)->Unit){
        // Takes no input and yields a single PurchaseInfo in the wrapper.
        NetworkUtil.get<MyRespData<PurchaseInfo>>(
            "https://xnweb-api.example/xnwebApi/xnAppInfo/getPurchaseInfo"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<PurchaseInfo>>() {
                override fun onSuccess(data: MyRespData<PurchaseInfo>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 创建订单
     */
    fun createOrder(goodId:String,payWay:Int
                        , error: ((Exception)->Unit)?=null
                        , callback:(MyRespData<PayOrder>)->Unit){
        // Unlike the other postJson methods, this one builds the body here from two loose
        // arguments. goodId and payWay are the only fields set; any other field keeps whatever
        // default CreateOrderRequestParam gives it.
        val param = CreateOrderRequestParam()
        param.goodId = goodId
        param.payWay = payWay
        // The resulting PayOrder reaches callback untouched.
        NetworkUtil.postJson<MyRespData<PayOrder>>(
            "https://xnweb-api.example/xnwebApi/xnPay/createOrder"
            ,hashMapOf<String, String>()
            ,param
            ,object : NetworkUtil.RespCallBack<MyRespData<PayOrder>>() {
                override fun onSuccess(data: MyRespData<PayOrder>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 检测支付结果
     */
    fun checkPaySuccess(orderId:String, error: ((Exception)->Unit)?=null
                         , callback:(MyRespData<Boolean>)->Unit){
        // Makes exactly one request per call and never repeats it, so polling until a payment
        // settles has to be driven by the caller.
        NetworkUtil.get<MyRespData<Boolean>>(
            "https://xnweb-api.example/xnwebApi/xnPay/checkPaySuccess"
            ,hashMapOf("orderId" to orderId)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<Boolean>>() {
                override fun onSuccess(data: MyRespData<Boolean>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 激活VIP
     */
    fun activeVip(code:String, error: ((Exception)->Unit)?=null
                          , callback:(MyRespData<String>)->Unit){
        // Sends the code as the only parameter, so unlike the verify-code maps this map holds only
        // String values.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/activeVip"
            ,hashMapOf("code" to code)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }


    /**
     * 检查用户是否还有蓝奏云上传次数
     */
    fun checkLanzouHasCount(error: ((Exception)->Unit)?=null
                          , callback:(MyRespData<String>)->Unit){
        // This check and consumeLanzouCount are independent requests; nothing here ties a
        // successful check to a later consume call.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/checkLanzouHasCount"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }


    /**
     * 检查用户是否还有蓝奏云老用户通道次数
     */
    fun checkLanzouOldUser(error: ((Exception)->Unit)?=null
                            , callback:(MyRespData<String>)->Unit){
        // Same shape as checkLanzouHasCount but against a different path; both hand back a String
        // payload.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/checkLanzouOldUser"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 激活蓝奏老用户记录
     */
    fun activeLanzouOldUser(type:Int,code:String="", error: ((Exception)->Unit)?=null
                           , callback:(MyRespData<String>)->Unit){
        // The map is typed String to Any explicitly so it can hold the Int type and the String
        // code together. code is sent even when the caller omits it, so the map always has two
        // entries.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/myLanzouOldUserRecord/active"
            ,hashMapOf<String, Any>("type" to type,"code" to code)
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * 消费蓝奏的一次代传用户
     */
    fun consumeLanzouCount(error: ((Exception)->Unit)?=null
                            , callback:(MyRespData<String>)->Unit){
        // Another get with no arguments; calling it twice sends two requests, and nothing here
        // guards against repeats.
        NetworkUtil.get<MyRespData<String>>(
            "https://xnweb-api.example/xnwebApi/xnuser/consumeLanzouCount"
            ,hashMapOf()
            ,hashMapOf<String, String>()
            ,object : NetworkUtil.RespCallBack<MyRespData<String>>() {
                override fun onSuccess(data: MyRespData<String>) {
                    callback(data)
                }

                // As in every method here, failures go only to error, and callback is never
                // reached for a request that failed.
                override fun onError(e: Exception) {
                    //发生异常
                    error?.invoke(e)
                }
            })
    }

    /**
     * An abstract onError and onSuccess pair with the same shape as the RespCallBack objects
     * above. The methods in this object take lambdas instead, so an implementation of this class
     * has to be wrapped in lambdas by the caller before it can be passed in.
     */
    abstract class OnDataCallBack<T>{
        abstract fun onError(e:Exception)
        abstract fun onSuccess(data:T)
    }
}
