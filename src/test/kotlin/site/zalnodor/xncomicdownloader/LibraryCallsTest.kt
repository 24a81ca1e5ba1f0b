/*
 * Checks single library helpers and API callbacks under Robolectric: the loading dialog wrapper,
 * the preferences helper, the login gate, filename and speed formatting, and the headers sent by
 * the shared HTTP client. It also runs the MyApi endpoints against StandInServer, the error path
 * of the response callbacks, and theme colour lookup. setUp resets the stored token name and value
 * so no test starts logged in. Each test builds what it needs itself. A fresh email from
 * System.nanoTime keeps the user created by logIn separate for every test instance.
 */
package site.zalnodor.xncomicdownloader

import android.app.Activity
import android.app.ProgressDialog
import com.blankj.utilcode.util.Utils
import com.sun.net.httpserver.HttpServer
import com.zalnodor.lanzoudownloader.common.LoadingUtil
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import site.zalnodor.*
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.util.DownloadUtil
import site.zalnodor.xncomicdownloader.common.AccountHelper
import site.zalnodor.xncomicdownloader.common.SpUtil
import site.zalnodor.xncontrols.activity.XnLoginActivity
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.api.reqModel.UpdateUserRequestParam
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.utils.NetworkUtil
import site.zalnodor.xncontrols.utils.getColorResCompat
import site.zalnodor.xncontrols.api.ActiveLanzouOldUserRespCallBack
import site.zalnodor.xncontrols.api.ActiveVipRespCallBack
import site.zalnodor.xncontrols.api.ChangeSexCallback
import site.zalnodor.xncontrols.api.CheckVipCallback
import site.zalnodor.xncontrols.api.ConsumeLanzouCountCallback
import site.zalnodor.xncontrols.api.CreateOrderCallback
import site.zalnodor.xncontrols.api.FindPwdCallback
import site.zalnodor.xncontrols.api.HistoryListCallback
import site.zalnodor.xncontrols.api.LanzouHasCountCallback
import site.zalnodor.xncontrols.api.PaySuccessCallback
import site.zalnodor.xncontrols.api.LanzouOldUserCallback
import site.zalnodor.xncontrols.api.MoreAppInfoCallback
import android.graphics.Color
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    /**
     * nanoTime makes the address differ per instance, and WebApiStandIn.users is keyed by email,
     * so each logIn adds a new entry.
     */
    private val email = "lib${System.nanoTime()}@mail.example"

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        // Resetting both token values makes AccountHelper.isLogin false at the start of each test.
        XnGlobalData.tokenName.resetValue()
        XnGlobalData.tokenValue.resetValue()
    }

    /**
     * The id is users.size + 2000, so it grows with each user already registered.
     */
    private fun logIn() = logIn(WebApiStandIn.User(WebApiStandIn.users.size + 2000, "lib", email, "secret12"), "tok-$email")

    @Test
    fun loadingDialogShowsDismissesAndIsGoneAfterDestroy() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = LoadingUtil(activity, "加载中...")
        loading.showDialog()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals("加载中...", shadowOf(dialog).message.toString())
        // The dialog cannot be cancelled by the user.
        assertFalse(shadowOf(dialog).isCancelable)
        loading.dismissDialog()
        assertFalse(dialog.isShowing)

        loading.showDialog()
        // After destroyDialog, a later showDialog leaves the earlier dialog hidden.
        loading.destroyDialog()
        assertFalse(dialog.isShowing)
        loading.showDialog()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun spUtilReadsWhatItsEditorStored() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A key that was never stored reads back as an empty string.
        assertEquals("", SpUtil.get(activity, "last_url"))
        // The value is written through the editor from getSp and read back with get, so both must
        // use the same preferences.
        SpUtil.getSp(activity).putString("last_url", "https://yandanshe.com/1/").apply()
        assertEquals("https://yandanshe.com/1/", SpUtil.get(activity, "last_url"))
    }

    @Test
    fun accountHelperSendsToLoginUntilLoggedInThenRuns() {
        var ran = 0
        assertFalse(AccountHelper.isLogin())
        AccountHelper.isLogin { ran++ }
        // The toast is posted asynchronously, so the test waits for it before reading it.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("还未登录,请先登录", toast())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(XnLoginActivity::class.java.name, started.component!!.className)
        // While logged out, the block does not run; XnLoginActivity is started instead.
        assertEquals(0, ran)

        logIn()
        assertTrue(AccountHelper.isLogin())
        AccountHelper.isLogin { ran++ }
        // Once logged in, the block runs within the isLogin call itself, so the count is already 1
        // on the next line.
        assertEquals(1, ran)
    }

    @Test
    fun downloadUtilNamesFilesAndSpeeds() {
        // The name is the last path segment of the URL.
        assertEquals("p01.jpg", DownloadUtil.getFileNameFromUrl("https://a.example/img/p01.jpg"))
        // Traced: 1023 stays in bytes, 1024 becomes 1K, 1048575 is 1023K because the division
        // truncates, 1048576 is 1M and 1073741824 is 1G.
        assertEquals(
            listOf("0B/s", "1023B/s", "1K/s", "1023K/s", "1M/s", "1G/s"),
            listOf(0, 1023, 1024, 1048575, 1048576, 1073741824).map { DownloadUtil.speedToString(it) },
        )
    }

    @Test
    fun loginTokenIsNotSentToComicSites() {
        logIn()
        val tokens = mutableListOf<String?>()
        // Port 0 lets the system pick a free port; the handler records each request's token header
        // and replies 204 with no body.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        site.createContext("/") { ex -> tokens += ex.requestHeaders.getFirst(WebApiStandIn.TOKEN_NAME); ex.sendResponseHeaders(204, -1); ex.close() }
        site.start()
        // MyApi sets up the shared client, as at the app's start
        MyApi.gson
        // The response is closed at once, since only the request headers matter here.
        NetworkUtil.get("http://127.0.0.1:${site.address.port}/chapters", hashMapOf(), hashMapOf()).close()
        site.stop(0)
        // Exactly one request arrived, and it carried no token header even though a user is logged
        // in.
        assertEquals(listOf<String?>(null), tokens)
    }

    @Test
    fun lanzouCallsGetTheRefusalAndChangeSexIsStored() {
        StandInServer.start()
        logIn()
        val answers = mutableMapOf<String, MyRespData<String>>()
        val errors = mutableListOf<Exception>()
        MyApi.checkLanzouHasCount({ errors += it }) { answers["has"] = it }
        MyApi.checkLanzouOldUser({ errors += it }) { answers["old"] = it }
        MyApi.activeLanzouOldUser(1, "LZ-CODE", { errors += it }) { answers["active"] = it }
        MyApi.consumeLanzouCount({ errors += it }) { answers["consume"] = it }
        MyApi.changeSex(UpdateUserRequestParam().apply { sex = "female" }, { errors += it }) { answers["sex"] = it }
        // The five calls complete in any order on other threads; the test waits until every one
        // has either answered or failed.
        waitFor { answers.size + errors.size == 5 }
        assertEquals(emptyList<Exception>(), errors)
        for (key in listOf("has", "old", "active", "consume")) {
            // The key is passed as the assertion message, so a failure names the endpoint.
            assertEquals(key, 500 to "没有可用次数", answers[key]!!.code to answers[key]!!.msg)
        }
        assertEquals(200, answers["sex"]!!.code)
        // The change is stored on the server side under the logged-in email.
        assertEquals("female", WebApiStandIn.users[email]!!.sex)
    }

    @Test
    fun apiCallbacksReportABodyThatIsNotJsonAsAnError() {
        // The call is never executed; it only supplies the onResponse argument.
        val call = OkHttpClient().newCall(Request.Builder().url("https://xnweb-api.example/").build())
        val errors = mutableListOf<Exception>()
        val callbacks = listOf(
            LanzouHasCountCallback({ errors += it }) { fail() },
            LanzouOldUserCallback({ errors += it }) { fail() },
            MoreAppInfoCallback({ errors += it }) { fail() },
            ActiveLanzouOldUserRespCallBack({ errors += it }) { fail() },
            ActiveVipRespCallBack({ errors += it }) { fail() },
            ChangeSexCallback({ errors += it }) { fail() },
            CheckVipCallback({ errors += it }) { fail() },
            ConsumeLanzouCountCallback({ errors += it }) { fail() },
            CreateOrderCallback({ errors += it }) { fail() },
            FindPwdCallback({ errors += it }) { fail() },
            HistoryListCallback({ errors += it }) { fail() },
            PaySuccessCallback({ errors += it }) { fail() },
        )
        // Every callback gets both an empty body and an HTML error page; any success branch fails
        // the test through fail().
        for (callback in callbacks) for (body in listOf("", "<html>502 Bad Gateway</html>")) callback.onResponse(call, body)
        // The 12 callbacks must each report two errors, 24 in all, which may arrive
        // asynchronously.
        waitFor { errors.size == 2 * callbacks.size }
    }

    @Test
    fun themeColorsResolveReferencesAndLiterals() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An attribute that points at a colour resource resolves to that resource's colour.
        assertEquals(activity.getColor(R.color.colorPrimary), activity.getColorResCompat(R.attr.colorPrimary))
        // the platform theme gives this one as a literal colour
        assertEquals(Color.BLACK, activity.getColorResCompat(android.R.attr.panelColorBackground))
    }
}
