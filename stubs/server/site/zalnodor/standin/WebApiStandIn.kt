/*
 * Stand-in for the app's web API (hosts xnweb-api.example and xnweb.example, paths under /xnwebApi/):
 * notices, app versions, more apps, purchase info, users with verify codes, login tokens, VIP,
 * orders and the Lanzou counts. It answers from the data it keeps. VIP checks answer not paid
 * (except for the user ids a test puts in paidUsers), orders stay unpaid, activation codes and
 * Lanzou counts are always refused.
 */
package site.zalnodor.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

/**
 * Every reply that handle builds is a map of code, msg, data and a fresh requestId, sent as JSON
 * with HTTP status 200 whatever its code (401 asks for login, 404 marks an unknown path, 500 a
 * refusal). The body is read as a form unless Content-Type contains "json", and the user comes
 * from the xn-token header through tokens and then users; route answers the open paths, and any
 * other path needs that user before loggedIn sees it. Users are keyed by e-mail, get ids counting
 * up from 1 and log in by e-mail or name; each login adds a random token, a reset or changed
 * password drops every token of that e-mail, and logout drops only the one sent. A verify code is
 * six digits stored under "<codeType>:<email>" and is spent only by a matching, non-empty code, so
 * a wrong guess leaves it in place. Paged lists count from 1 with 10 items per page by default,
 * numbers below 1 being raised to 1, and checkUpdate returns the app's newest version only when
 * its code exceeds versionCode, taken as 0 when missing.
 */
object WebApiStandIn : HttpHandler {
    const val TOKEN_NAME = "xn-token"
    private const val PREFIX = "/xnwebApi/"
    private val gson = Gson()

    class User(val id: Int, val name: String, val email: String, var pw: String, var sex: String = "")

    /** Last code sent per e-mail: "1:<email>" for register, "2:<email>" for find password. */
    val sentCodes = ConcurrentHashMap<String, String>()
    val users = ConcurrentHashMap<String, User>()
    /** Token value to user e-mail. */
    val tokens = ConcurrentHashMap<String, String>()
    /** Order id to good id; no order is ever paid. */
    val orders = ConcurrentHashMap<String, String>()
    private val ids = AtomicInteger(1)
    /** Ids of users whose VIP check answers paid: empty, filled by tests alone. */
    val paidUsers: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    val notices = mutableListOf(
        notice("1", "欢迎使用", "欢迎使用漫画下载器,单话模式免费使用。", "2024-01-01 10:00:00"),
        notice("2", "图源更新", "新增图源,全本下载需要开通会员。", "2024-03-01 10:00:00"),
    )

    /** Newest first. */
    val versions = (12 downTo 1).map { code ->
        mapOf(
            "appId" to "xncomicdownloader", "appVersionCode" to code, "appVersionName" to "1.${code - 1}.0",
            "createTime" to "2024-01-%02d 12:00:00".format(code), "downloadCount" to code * 10,
            "fileDownloadUrl" to "https://xnweb.example/files/xncomic-$code.apk", "fileId" to "f$code",
            "fileSize" to 1_048_576 * code, "fileSizeStr" to "${code}MB", "forceUpdate" to false,
            "id" to "v$code", "updateMessage" to "版本 1.${code - 1}.0 的更新内容",
        )
    }.toMutableList()

    val moreApps = (1..15).map { i ->
        mapOf(
            "blogUrl" to "https://xnweb.example/app/$i", "createBy" to 1, "createTime" to "2023-0${i % 9 + 1}-10 08:00:00",
            "free" to if (i % 2 == 0) "1" else "0", "htmlContent" to "", "id" to "app$i", "logo" to "",
            "mdContent" to "", "name" to "应用$i", "purchaseTip" to "", "shortDesc" to "第${i}个应用",
            "status" to "1", "type" to i % 3 + 1, "vipOption" to "",
        )
    }

    val appInfo = mapOf(
        "blogUrl" to "https://xnweb.example/app/xncomicdownloader", "createBy" to 1, "createTime" to "2023-01-01 08:00:00",
        "free" to "0", "htmlContent" to "", "id" to "xncomicdownloader", "logo" to "", "mdContent" to "",
        "name" to "漫画下载器", "purchaseTip" to "购买后立即生效,支持支付宝支付", "shortDesc" to "漫画下载",
        "status" to "1", "type" to 1, "vipOption" to "会员可使用全本下载",
    )

    val goods = listOf(4 to 68.0, 1 to 8.0, 3 to 38.0, 2 to 20.0).map { (codeType, price) ->
        mapOf(
            "appId" to "xncomicdownloader", "codeType" to codeType, "createTime" to "2023-01-01 08:00:00",
            "htmlContent" to "", "id" to "good$codeType", "mdContent" to "", "name" to "会员$codeType",
            "payContent" to "", "price" to price, "status" to 1, "type" to 1, "updateTime" to "2023-01-01 08:00:00",
            "xnAppItemName" to "漫画下载器",
        )
    }

    private fun notice(id: String, title: String, content: String, time: String) = mapOf(
        "appId" to "xncomicdownloader", "createBy" to 1, "createTime" to time, "htmlContent" to "<p>$content</p>",
        "id" to id, "mdContent" to content, "status" to 1, "sysUserName" to "admin", "title" to title, "type" to 1,
        "xnAppItemName" to "漫画下载器",
    )

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseForm(exchange.requestURI.rawQuery)
        val bodyText = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val isJson = exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json")
        val form = if (isJson) emptyMap() else parseForm(bodyText)
        val json = if (isJson) gson.fromJson(bodyText, JsonObject::class.java) else JsonObject()
        val user = exchange.requestHeaders.getFirst(TOKEN_NAME)?.let { tokens[it] }?.let { users[it] }
        val reply: Map<String, Any?> = if (!path.startsWith(PREFIX)) {
            resp(404, "no such path")
        } else {
            route(path.removePrefix(PREFIX), query, form, json, user, exchange)
        }
        StandInServer.send(exchange, 200, gson.toJson(reply), "application/json; charset=utf-8")
    }

    private fun route(
        path: String, q: Map<String, String>, form: Map<String, String>, json: JsonObject, user: User?,
        exchange: HttpExchange,
    ): Map<String, Any?> = when (path) {
        "appNotice/getLastNotice" ->
            notices.maxByOrNull { it["createTime"] as String }?.let { resp(200, "ok", it) } ?: resp(500, "暂无公告")
        "xnAppInfo/getMoreApp" -> {
            val type = q["type"].orEmpty()
            page(moreApps.filter { type.isEmpty() || it["type"].toString() == type }, q["pageNo"], q["pageSize"])
        }
        "xnAppInfo/getPurchaseInfo" -> resp(200, "ok", mapOf("appInfo" to appInfo, "goodList" to goods))
        "xnuser/sendVerifyCode" -> sendCode(q["mail"].orEmpty(), q["codeType"].orEmpty())
        "xnuser/register" -> register(json.str("name"), json.str("email"), json.str("pw"), json.str("code"))
        "xnuser/login" -> login(form["key"].orEmpty(), form["pw"].orEmpty())
        "xnuser/findPwd" -> {
            val target = users[json.str("email")]
            if (target == null || !useCode("2:${json.str("email")}", json.str("code"))) {
                resp(500, "验证码错误")
            } else {
                target.pw = json.str("pw")
                tokens.values.removeIf { it == target.email }
                resp(200, "密码已重置")
            }
        }
        "xnuser/activeVip" -> if (user == null) needLogin() else resp(500, "激活码无效")
        "xnuser/checkLanzouHasCount", "xnuser/checkLanzouOldUser", "xnuser/consumeLanzouCount",
        "myLanzouOldUserRecord/active" -> if (user == null) needLogin() else resp(500, "没有可用次数")
        else -> when {
            path.startsWith("myAppVersion/checkUpdate/") -> {
                val installed = q["versionCode"]?.toIntOrNull() ?: 0
                versions.filter { it["appId"] == path.substringAfterLast("/") }
                    .maxByOrNull { it["appVersionCode"] as Int }
                    ?.takeIf { it["appVersionCode"] as Int > installed }
                    ?.let { resp(200, "有新版本", it) } ?: resp(500, "已是最新版本")
            }
            path.startsWith("myAppVersion/historyVersions/") ->
                page(versions.filter { it["appId"] == path.substringAfterLast("/") }, q["page"], q["pageSize"])
            user == null -> needLogin()
            else -> loggedIn(path, q, json, user, exchange)
        }
    }

    private fun loggedIn(path: String, q: Map<String, String>, json: JsonObject, user: User, exchange: HttpExchange) =
        when (path) {
            "xnuser/logout" -> {
                tokens.remove(exchange.requestHeaders.getFirst(TOKEN_NAME))
                resp(200, "已退出")
            }
            "xnuser/checkVip" -> if (user.id !in paidUsers) resp(500, "VIP未开通") else resp(200, "VIP已开通", mapOf(
                "appId" to "xncomicdownloader", "createTime" to "2024-01-01 08:00:00", "endTime" to "2099-12-31 23:59:59",
                "id" to user.id, "startTime" to "2024-01-01 08:00:00", "updateTime" to "2024-01-01 08:00:00",
                "sysUserName" to user.name, "userId" to user.id, "vipStatus" to 1, "xnAppItemName" to "漫画下载器",
            ))
            "xnuser/changePwd" -> if (json.str("oldPw") != user.pw) {
                resp(500, "旧密码错误")
            } else {
                user.pw = json.str("newPw")
                tokens.values.removeIf { it == user.email }
                resp(200, "修改成功")
            }
            "xnuser/changeSex" -> {
                user.sex = json.str("sex")
                resp(200, "修改成功")
            }
            "xnPay/createOrder" -> {
                val goodId = json.str("goodId")
                if (goods.none { it["id"] == goodId }) {
                    resp(500, "商品不存在")
                } else {
                    val orderId = UUID.randomUUID().toString().replace("-", "")
                    orders[orderId] = goodId
                    resp(200, "ok", mapOf("orderId" to orderId, "payUrl" to "https://xnweb.example/pay/$orderId"))
                }
            }
            "xnPay/checkPaySuccess" -> if (orders.containsKey(q["orderId"])) resp(200, "未支付", false) else resp(500, "订单不存在")
            else -> resp(404, "no such path")
        }

    private fun sendCode(mail: String, codeType: String): Map<String, Any?> = when {
        mail.isBlank() -> resp(500, "邮箱未填写")
        codeType == "1" && users.containsKey(mail) -> resp(500, "该邮箱已注册")
        codeType == "2" && !users.containsKey(mail) -> resp(500, "该邮箱未注册")
        codeType != "1" && codeType != "2" -> resp(500, "codeType错误")
        else -> {
            sentCodes["$codeType:$mail"] = (100000..999999).random().toString()
            resp(200, "验证码已发送")
        }
    }

    private fun register(name: String, email: String, pw: String, code: String): Map<String, Any?> = when {
        name.isBlank() || email.isBlank() || pw.isBlank() -> resp(500, "信息不完整")
        users.containsKey(email) || users.values.any { it.name == name } -> resp(500, "账号或邮箱已存在")
        !useCode("1:$email", code) -> resp(500, "验证码错误")
        else -> {
            users[email] = User(ids.getAndIncrement(), name, email, pw)
            resp(200, "注册成功")
        }
    }

    private fun useCode(key: String, code: String) = code.isNotEmpty() && sentCodes.remove(key, code)

    private fun login(key: String, pw: String): Map<String, Any?> {
        val user = users.values.firstOrNull { it.email == key || it.name == key }
        if (user == null || user.pw != pw) return resp(500, "账号或密码错误")
        val token = UUID.randomUUID().toString()
        tokens[token] = user.email
        val admin = mapOf(
            "avatar" to null, "createByAid" to 0, "createTime" to "2024-01-01 08:00:00", "email" to user.email,
            "id" to user.id, "loginCount" to 1, "loginIp" to "127.0.0.1", "loginTime" to "2024-01-01 08:00:00",
            "money" to 0, "name" to user.name, "password" to "", "phone" to "", "pw" to "", "roleId" to 2,
            "status" to 1, "userSex" to user.sex,
        )
        val tokenInfo = mapOf(
            "isLogin" to true, "loginDevice" to "default-device", "loginId" to user.id.toString(), "loginType" to "login",
            "sessionTimeout" to 2592000, "tag" to "", "tokenActivityTimeout" to -1, "tokenName" to TOKEN_NAME,
            "tokenSessionTimeout" to 2592000, "tokenTimeout" to 2592000, "tokenValue" to token,
        )
        return resp(200, "登录成功", mapOf("admin" to admin, "tokenInfo" to tokenInfo))
    }

    private fun page(all: List<Map<String, Any?>>, pageNo: String?, pageSize: String?): Map<String, Any?> {
        val no = pageNo?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = pageSize?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        val list = all.drop((no - 1) * size).take(size)
        val pageCount = ceil(all.size / size.toDouble()).toInt()
        return resp(200, "ok", mapOf("dataCount" to all.size, "list" to list, "pageCount" to pageCount, "pageNo" to no, "pageSize" to size))
    }

    private fun needLogin() = resp(401, "请先登录")

    private fun resp(code: Int, msg: String, data: Any? = null) =
        mapOf("code" to code, "data" to data, "msg" to msg, "requestId" to UUID.randomUUID().toString())

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun parseForm(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
}
