/*
 * Central list of server endpoint URLs, each built by appending a path to DOMAIN. Most are
 * compile-time constants. The two version endpoints also embed the app id, so they are computed
 * once, when this object is first initialized.
 */
package site.zalnodor.xncontrols.api

/**
 * @description 所有url集合
 */
object UrlConstant {

  /**
   * This is the base for every endpoint below. Because it is a const, it is inlined wherever the
   * constants are used; for example, GET_MORE_APP becomes DOMAIN followed by
   * /xnAppInfo/getMoreApp.
   */
  const val DOMAIN = "https://xnweb.example/xnwebApi"

  /**
   * This value is read from XnwebInterceptor once, at object initialization. If that source value
   * changes afterwards, CHECK_VERSION and VERSION_HISTORY keep the value read first.
   */
  val appId = XnwebInterceptor.appId

  //获取apk的更新版本信息
  val CHECK_VERSION = "$DOMAIN/myAppVersion/checkUpdate/$appId"

  //获取历史版本列表
  val VERSION_HISTORY = "$DOMAIN/myAppVersion/historyVersions/$appId"

  /** ---------- 其他app应用信息 ------------ **/
  //获取更多app信息
  const val GET_MORE_APP = "$DOMAIN/xnAppInfo/getMoreApp"

  /** ----------------- 登录相关 --------------------**/
  //用户注册
  const val USER_REGISTER = "$DOMAIN/xnuser/register"

  //用户登录
  const val USER_LOGIN = "$DOMAIN/xnuser/login"

  //找回密码
  const val USER_FIND_PWD = "$DOMAIN/xnuser/findPwd"

  //发送验证码
  const val SEND_VERIFY_CODE = "$DOMAIN/xnuser/sendVerifyCode"

  /** ----------------- 个人中心 --------------------**/
  //检查vip权限
  const val USER_CHECK_VIP = "$DOMAIN/xnuser/checkVip"

  //修改密码
  const val USER_CHANGE_PWD = "$DOMAIN/xnuser/changePwd"

  //修改性别
  const val USER_CHANGE_SEX = "$DOMAIN/xnuser/changeSex"

  //激活vip
  const val USER_ACTIVE_VIP = "$DOMAIN/xnuser/activeVip"

  //登出
  const val USER_LOGIN_OUT = "$DOMAIN/xnuser/logout"

  /** ----------------- 支付相关 --------------------**/
  //获取购买信息
  const val GET_PURCHASE_INFO = "$DOMAIN/xnAppInfo/getPurchaseInfo"

  //生成订单
  const val CREATE_ORDER = "$DOMAIN/xnPay/createOrder"

  //检查支付结果
  const val CHECK_PAY_SUCCESS = "$DOMAIN/xnPay/checkPaySuccess"

  /** ----------------- app相关通知 --------------------**/
  //获取最后的通知
  const val GET_APP_NOTICE = "$DOMAIN/appNotice/getLastNotice"

  /** ----------------- 充值接口 --------------------**/
  //蓝奏云老用户的充值
  const val LANZOU_OLD_USER_ACTIVE = "$DOMAIN/myLanzouOldUserRecord/active"

  //蓝奏云老用户验证
  const val CHECK_LANZOU_OLD_USER = "$DOMAIN/xnuser/checkLanzouOldUser"

  //获取蓝奏云次数
  const val CHECK_LANZOU_HAS_COUNT = "$DOMAIN/xnuser/checkLanzouHasCount"

  //消耗蓝奏云次数
  const val CONSUME_LANZOU_COUNT = "$DOMAIN/xnuser/consumeLanzouCount"


}
