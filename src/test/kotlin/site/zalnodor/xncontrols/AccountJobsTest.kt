/*
 * Exercises the account flow under Robolectric against StandInServer and WebApiStandIn. It covers
 * registering with an emailed code, login, input checks, a wrong password, a password change, the
 * VIP check, the purchase path, paged version history and the home notice. Each test instance uses
 * its own email and name, and setUp clears the stored login, so each test starts logged out. Most
 * checks read WebApiStandIn's maps (users, tokens, sentCodes, orders, versions) to confirm what
 * the pages sent, and waitFor polls for the replies and toasts.
 */
package site.zalnodor.xncontrols

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.zalnodor.*
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.activity.VersionHistoryActivity
import site.zalnodor.xncontrols.activity.PurchaseVipActivity
import site.zalnodor.xncontrols.activity.PwdChangeActivity
import site.zalnodor.xncontrols.activity.XnRegisterActivity
import site.zalnodor.xncontrols.activity.XnUserInfoActivity
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xandroidutil.util.GlobalDataConfig
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.utils.UserUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val email = "u${System.nanoTime()}@mail.example"
    private val name = "user${System.nanoTime()}"

    @Before
    fun setUp() {
        StandInServer.start()
        UserUtils.clearUserMsg()
    }

    @After
    fun tearDown() = closeAll()

    private fun seedUser(pw: String) {
        // The id is the map size plus 1000, for example 1004 when four users exist. A seeded user
        // skips registration entirely.
        WebApiStandIn.users[email] = WebApiStandIn.User(WebApiStandIn.users.size + 1000, name, email, pw)
    }

    @Test
    fun registerWithTheSentCodeThenLogIn() {
        val register = launch<XnRegisterActivity>().get()
        register.type(R.id.il_rg_email, email)
        register.click(R.id.btnSendCode)
        // Registration codes are kept under 1:email. The test types back the code that the page's
        // click caused to be sent.
        waitFor { WebApiStandIn.sentCodes["1:$email"] != null }
        register.type(R.id.il_rg_code, WebApiStandIn.sentCodes["1:$email"]!!)
        register.type(R.id.il_rg_user_name, name)
        register.type(R.id.il_rg_password, "secret12")
        register.type(R.id.il_rg_confirm_password, "secret12")
        assertEquals("注册", register.findViewById<TextView>(R.id.btn_findpwd).text.toString())
        register.click(R.id.btn_findpwd)
        waitFor { toast() == "注册成功!" }
        assertEquals(name, WebApiStandIn.users[email]!!.name)

        val login = logIn(email, "secret12")
        waitFor { UserUtils.isLogin() && login.get().isFinishing }
        // tokens maps each issued token to its email, so the token the app stored must map to this
        // account.
        assertEquals(email, WebApiStandIn.tokens[XnGlobalData.tokenValue.currentValue])
        assertEquals(name, UserUtils.getCurrentUserInfo()!!.name)

        // the global data lets go of a closed user info page
        fun callBacks() = listOf(XnGlobalData.userInfo, XnGlobalData.vipInfo).sumOf { data ->
            GlobalDataConfig::class.java.getDeclaredField("callBacks").apply { isAccessible = true }.get(data).let { (it as List<*>).size }
        }
        val before = callBacks()
        val controller = launch<XnUserInfoActivity>()
        val info = controller.get()
        assertEquals(name, info.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(email, info.findViewById<TextView>(R.id.tvEmail).text.toString())
        close(controller)
        // Equal counts before opening and after closing mean the info page removed every callback
        // it added.
        assertEquals(before, callBacks())
    }

    @Test
    fun blankFieldsAndBadEmailStopWithTheirToast() {
        val register = launch<XnRegisterActivity>().get()
        // With every field blank, the missing-email toast comes first.
        register.click(R.id.btn_findpwd)
        waitFor { toast() == "邮箱未输入!" }
        register.type(R.id.il_rg_email, "not-an-email")
        register.click(R.id.btnSendCode)
        waitFor { toast() == "请填写正确的邮箱地址!" }
        // Resetting the toasts means the next match can only come from the second click, not from
        // the toast that is already shown.
        ShadowToast.reset()
        register.click(R.id.btn_findpwd)
        waitFor { toast() == "请填写正确的邮箱地址!" }
        // A malformed email never gets a code sent.
        assertNull(WebApiStandIn.sentCodes["1:not-an-email"])

        register.type(R.id.il_rg_email, email)
        register.type(R.id.il_rg_code, "123456")
        register.type(R.id.il_rg_user_name, name)
        // The password abc fails the format check even with the other fields filled in.
        register.type(R.id.il_rg_password, "abc")
        register.click(R.id.btn_findpwd)
        waitFor { toast() == "密码格式不正确!" }

        logIn("", "whatever")
        waitFor { toast() == "账号或邮箱未输入!" }
        // None of the refused attempts created the account.
        assertFalse(WebApiStandIn.users.containsKey(email))
    }

    @Test
    fun wrongPasswordIsRefused() {
        seedUser("right123")
        val login = logIn(name, "wrong123").get()
        waitFor { toast() == "账号或密码错误" }
        assertFalse(UserUtils.isLogin())
        assertEquals("登录", login.findViewById<TextView>(R.id.btn_login).text.toString())
    }

    @Test
    fun changedPasswordMakesTheOldOneFail() {
        seedUser("oldpass1")
        logIn(name, "oldpass1")
        waitFor { UserUtils.isLogin() }

        val change = launch<PwdChangeActivity>().get()
        change.type(R.id.il_rg_old_password, "oldpass1")
        change.type(R.id.il_rg_password, "newpass2")
        change.type(R.id.il_rg_confirm_password, "newpass2")
        assertEquals("修改密码", change.findViewById<TextView>(R.id.btn_findpwd).text.toString())
        change.click(R.id.btn_findpwd)
        // The success text is looked for among the page's own views, not among the toasts. After
        // it shows, the old token must be gone from WebApiStandIn.
        waitFor { findText(change.window.decorView, "修改密码成功,请重新登录!") != null }
        assertFalse(WebApiStandIn.tokens.containsKey(XnGlobalData.tokenValue.currentValue))

        // Clearing the local login lets the next logIn calls test both passwords from a logged-out
        // start.
        UserUtils.clearUserMsg()
        logIn(name, "oldpass1")
        waitFor { toast() == "账号或密码错误" }
        assertFalse(UserUtils.isLogin())
        logIn(name, "newpass2")
        waitFor { UserUtils.isLogin() }
    }

    @Test
    fun vipCheckGivesNotPaid() {
        seedUser("secret12")
        logIn(name, "secret12")
        waitFor { UserUtils.isLogin() }
        var answer: MyRespData<VipInfo>? = null
        // MyApi.checkVip answers through a callback that may come later, hence the wait. The
        // assertion right after UserUtils.checkVip below counts on that call answering before it
        // returns.
        MyApi.checkVip { answer = it }
        waitFor { answer != null }
        assertEquals("VIP未开通", answer!!.msg)
        var vip: Boolean? = null
        UserUtils.checkVip { vip = it }
        assertEquals(false, vip)
        val info = launch<XnUserInfoActivity>().get()
        assertEquals("VIP未开通", info.findViewById<TextView>(R.id.tvVipEndTime).text.toString())
    }

    @Test
    fun buyingReachesTheUnpaidAnswer() {
        seedUser("secret12")
        logIn(name, "secret12")
        waitFor { UserUtils.isLogin() }
        val controller = launch<PurchaseVipActivity>()
        val buy = controller.get()
        val goods = buy.findViewById<RecyclerView>(R.id.rvGood)
        // The goods list loads four entries, with good1 first.
        waitFor { goods.adapter!!.itemCount == 4 }
        assertEquals("good1", buy.goodList[0].id)
        assertEquals("购买", buy.findViewById<TextView>(R.id.btn_buy_vip).text.toString())

        buy.click(R.id.btn_buy_vip)
        // The order count is read after this refusal, so the later check sees only the order made
        // once Alipay is present.
        waitFor { toast() == "抱歉,当前失败未安装支付宝APP,无法购买!" }
        val ordersBefore = WebApiStandIn.orders.size

        val alipay = "com.eg.android.AlipayGphone"
        // Installing the Alipay package in the shadow package manager lets the page's install
        // check pass.
        shadowOf(buy.packageManager).installPackage(PackageInfo().apply {
            packageName = alipay
            applicationInfo = ApplicationInfo().apply { packageName = alipay; enabled = true }
        })
        buy.click(R.id.btn_buy_vip)
        waitFor { buy.payInfo != null }
        assertEquals(ordersBefore + 1, WebApiStandIn.orders.size)
        // orders maps each order id to its good, so the new order must belong to the first good.
        assertEquals("good1", WebApiStandIn.orders[buy.payInfo!!.orderId])

        // Coming back without a paid order makes the page ask whether to pay again.
        controller.pause().resume()
        waitFor { findText(buy.window.decorView, "似乎没有支付成功,是否重新支付?") != null }
    }

    @Test
    fun versionHistoryPagesUntilDataCount() {
        val looper = shadowOf(Looper.getMainLooper())
        val history = launch<VersionHistoryActivity>().get()
        // The first page holds ten versions.
        waitFor { history.arrayList.size == 10 }
        // Advancing the looper by two seconds runs the work that the load posted with a delay,
        // before the next load-more starts.
        looper.idleFor(Duration.ofSeconds(2))
        // a page that fails is asked for again by the next load-more
        @Suppress("UNCHECKED_CAST")
        val versions = WebApiStandIn.versions as MutableList<Map<String, Any?>>
        val last = versions[11]
        // Entry 11 sits on the second page, and a non-numeric code there makes that page fail, so
        // pageNo stays 1. The finally block restores the entry even if the wait fails, so later
        // tests see the original data.
        versions[11] = last + ("appVersionCode" to "broken")
        try {
            loadMore(history.refreshLayout)
            waitFor { history.pageNo == 1 }
        } finally {
            versions[11] = last
        }
        looper.idleFor(Duration.ofSeconds(2))
        loadMore(history.refreshLayout)
        // The retried load-more fetches page 2 again, which adds the two remaining versions for
        // twelve in all.
        waitFor { history.arrayList.size == 12 }
        looper.idleFor(Duration.ofSeconds(2))
        // With all twelve shown, load-more is switched off, and the versions are listed newest
        // first.
        assertFalse(history.refreshLayout.autoLoadMore())
        assertEquals((12 downTo 1).toList(), history.arrayList.map { it.appVersionCode })
    }

    @Test
    fun noticeShowsOnHome() {
        val main = launch<MainActivity>().get()
        // The home page must show the notice with the greatest createTime string. String order
        // matches time order only while every timestamp has one fixed format.
        val latest = WebApiStandIn.notices.maxBy { it["createTime"] as String }["mdContent"]
        waitFor { main.findViewById<TextView>(R.id.tvNotice)?.text?.toString() == latest }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.clNotice).visibility)
    }
}
