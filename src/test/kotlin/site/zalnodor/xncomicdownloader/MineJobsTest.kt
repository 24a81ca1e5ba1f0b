/*
 * Runs the mine tab and the account pages it leads to under Robolectric, with StandInServer
 * started and WebApiStandIn holding the users, tokens, paid ids and sent codes that the pages read
 * and write. Each test instance seeds one user with a fresh email and name, so one test does not
 * reuse another's account. The pages are driven by their text: tap finds a label and clicks its
 * whole list row, answer fills in and confirms the DialogX prompt that follows, and waitFor polls
 * until the replies land. After each test, tearDown hands cleanup to closeAll.
 */
package site.zalnodor.xncomicdownloader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.Utils
import com.hjq.logcat.LogcatActivity
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.zalnodor.*
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xncomicdownloader.activity.AboutActivity
import site.zalnodor.xncomicdownloader.activity.DescActivity
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.activity.SettingActivity
import site.zalnodor.xncomicdownloader.activity.VersionHistoryActivity
import site.zalnodor.xncontrols.activity.MoreActivity
import site.zalnodor.xncontrols.activity.PurchaseVipActivity
import site.zalnodor.xncontrols.activity.PwdChangeActivity
import site.zalnodor.xncontrols.activity.PwdFoundActivity
import site.zalnodor.xncontrols.activity.XnLoginActivity
import site.zalnodor.xncontrols.activity.XnUserInfoActivity
import site.zalnodor.xncontrols.api.UrlConstant
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.utils.UserUtils

@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /**
     * Fields are built for each test instance before setUp runs. With 5 users already in the map,
     * the id is 2005, and it is read before setUp adds this test's user.
     */
    private val email = "m${System.nanoTime()}@mail.example"
    private val name = "mine${System.nanoTime()}"
    private val id = WebApiStandIn.users.size + 2000

    @Before
    fun setUp() {
        // StandInServer has to be up before any page below asks for data.
        StandInServer.start()
        Utils.init(RuntimeEnvironment.getApplication())
        // Clearing the stored login makes each test start logged out, which the first header check
        // relies on.
        UserUtils.clearUserMsg()
        // The password matches the default of the logIn helper below. The sex value is the one the
        // user info test expects to see shown as 男.
        WebApiStandIn.users[email] = WebApiStandIn.User(id, name, email, "secret12", "male")
    }

    @After
    fun tearDown() = closeAll()

    /**
     * This matches by contains, not by equality, so a longer label that holds the text also
     * counts.
     */
    private fun find(v: View, text: String): View? = findText(v) { it.text.contains(text) }

    /**
     * The climb stops at the view whose parent is a RecyclerView, which is the row itself, because
     * list adapters such as RVAdapter set the click listener on the row view. The label must sit
     * inside a RecyclerView; otherwise the climb reaches a parent that is not a View, and the cast
     * throws.
     */
    private fun tap(root: View, text: String) {
        waitFor { find(root, text) != null }
        var row = find(root, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    /**
     * This is the newest running DialogX dialog. It is null when no dialog is open or when the
     * newest one is not a MessageDialog.
     */
    private fun dialog() = BaseDialog.getRunningDialogList().lastOrNull() as? MessageDialog

    /**
     * The message must match exactly, and it is polled because the prompt appears only after the
     * tap's work runs.
     */
    private fun shows(message: String) = waitFor { dialog()?.message?.toString() == message }

    /**
     * The text is set before the positive button is pressed, so the click sees the typed value.
     * The empty default input serves confirm-only prompts such as logout.
     */
    private fun answer(root: View, item: String, message: String, input: String = "") {
        tap(root, item)
        shows(message)
        dialog()!!.dialogImpl.txtInput.setText(input)
        dialog()!!.dialogImpl.btnSelectPositive.performClick()
    }

    /**
     * This logs in by user name, not by email. It waits until the login is stored and the login
     * page is finishing, then closes that page.
     */
    private fun logIn(pw: String = "secret12") {
        val login = logIn(name, pw)
        waitFor { UserUtils.isLogin() && login.get().isFinishing }
        close(login)
    }

    @Test
    fun minePageHeaderAndItemsWork() {
        val main = launch<MainActivity>()
        // Index 4 of the pager is the page that holds rvContent. Its first child appears only
        // after the page is laid out, hence the wait.
        main.get().findViewById<ViewPager2>(R.id.vpContent).currentItem = 4
        waitFor { main.get().findViewById<RecyclerView>(R.id.rvContent)?.getChildAt(0) != null }
        val page = main.get().findViewById<RecyclerView>(R.id.rvContent)
        // The header row is fetched once, and every later check reads this same view, so those
        // checks count on the list keeping it across the resumes below.
        val head = page.getChildAt(0)
        fun headText(id: Int) = head.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("未登录", "VIP未开通"), listOf(headText(R.id.tvUserName), headText(R.id.tvVipEndTime)))
        // While logged out, a tap on the header opens the login page and shows a toast asking the
        // user to log in first.
        opens(XnLoginActivity::class.java) { head.performClick() }
        assertEquals("还未登录,请先登录", toast())

        // The id is marked paid before logging in, so the header shows the end time 2099-12-31
        // 23:59:59 instead of VIP未开通.
        WebApiStandIn.paidUsers += id
        logIn()
        // The wait below counts on this pause and resume to bring the new name and end time into
        // the header.
        main.pause().resume()
        waitFor { headText(R.id.tvUserName) == name && headText(R.id.tvVipEndTime) == "2099-12-31 23:59:59" }
        // Once logged in, the same tap opens the user info page instead of the login page.
        opens(XnUserInfoActivity::class.java) { head.performClick() }
        // Each label must open the activity listed with it. The tap helper does no scrolling, so
        // every label here must already be laid out in the list.
        mapOf(
            "购买会员" to PurchaseVipActivity::class.java, "关于软件" to AboutActivity::class.java,
            "帮助说明" to DescActivity::class.java, "更多软件" to MoreActivity::class.java,
            "更新历史" to VersionHistoryActivity::class.java, "运行日志" to LogcatActivity::class.java,
            "设置" to SettingActivity::class.java,
        ).forEach { (item, cls) -> opens(cls) { tap(page, item) } }
        // Feedback leaves the app: the started intent carries a support.qq.com URL instead of
        // naming an activity class.
        assertTrue(started { tap(page, "问题反馈") }.dataString!!.startsWith("https://support.qq.com/"))

        // 检测更新 reaches MainActivity, whose log line the log page then shows last.
        tap(page, "检测更新")
        // Idling the main looper lets the work posted by the tap run and log its line before the
        // log page reads the lines.
        shadowOf(Looper.getMainLooper()).idle()
        val log = launch<LogcatActivity>()
        // The log list is found by layout position, as child 1 of the parent of the 运行日志 title, so
        // any change to that layout breaks this lookup.
        val rows = (find(log.get().window.decorView, "运行日志")!!.parent as ViewGroup).getChildAt(1) as RecyclerView
        // Only the last row is checked, so a line logged after the update check would make this
        // wait fail.
        waitFor { (rows.getChildAt(rows.childCount - 1) as? TextView)?.text?.contains("检测更新url ${UrlConstant.CHECK_VERSION}") == true }
        close(log)
        main.pause().resume()

        // WebApiStandIn refuses CODE-123 and answers with the 激活码无效 prompt.
        answer(page, "兑换会员", "输入激活码激活VIP", "CODE-123")
        shows("激活码无效")
        // The token is read before logging out, because the check after logout looks it up in
        // WebApiStandIn.tokens.
        val token = XnGlobalData.tokenValue.currentValue
        answer(page, "退出账号", "确定退出账号")
        // Logout must both clear the stored login and reset the header label to 未登录.
        waitFor { !UserUtils.isLogin() && headText(R.id.tvUserName) == "未登录" }
        assertFalse(WebApiStandIn.tokens.containsKey(token))
    }

    @Test
    fun helpPageOpensSeveralAnswersAndClosesThem() {
        val help = launch<DescActivity>().get()
        val rows = help.findViewById<RecyclerView>(R.id.rvQa)
        fun answer(i: Int) = rows.getChildAt(i).findViewById<TextView>(R.id.tvAnswer)
        // The answers start collapsed. Clicking two rows opens both, so opening one row does not
        // close another.
        assertEquals(View.GONE, answer(0).visibility)
        rows.getChildAt(0).performClick()
        rows.getChildAt(1).performClick()
        waitFor { answer(0).visibility == View.VISIBLE && answer(1).visibility == View.VISIBLE }
        // The text shown is the content of the activity's second list entry.
        assertEquals(help.list[1].content, answer(1).text.toString())
        // Closing row 0 leaves row 1 open, so each row toggles on its own.
        rows.getChildAt(0).performClick()
        waitFor { answer(0).visibility == View.GONE }
        assertEquals(View.VISIBLE, answer(1).visibility)
    }

    @Test
    fun moreAppsPageUntilAllAreShownAndFilterByType() {
        val more = launch<MoreActivity>().get()
        // The first page holds seven apps, 应用1 to 应用7.
        waitFor { more.list.size >= 7 }
        // The sleep and idle give any further delivery from the first load time to land, so the
        // exact check below sees the settled list.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals((1..7).map { "应用$it" }, more.list.map { it.name })
        // Pages hold seven apps: the first load-more brings the list to 14, and the second adds
        // only 应用15.
        for (last in listOf(14, 15)) {
            loadMore(more.refreshLayout)
            waitFor { more.list.map { it.name } == (1..last).map { "应用$it" } }
        }

        // The two-argument call: Robolectric's one-argument one reports the choice with no view.
        more.findViewById<Spinner>(R.id.spAppType).setSelection(2, false)
        // Type choice 2 keeps every third app starting from 应用1 (1, 4, 7, 10, 13), and the page
        // number goes back to 1.
        waitFor { more.list.map { it.name } == listOf(1, 4, 7, 10, 13).map { "应用$it" } }
        assertEquals(1, more.pageNo)
        val rows = more.findViewById<RecyclerView>(R.id.rvMoreApp)
        waitFor { rows.childCount > 1 }
        // Row 1 of the filtered list is 应用4, so its tap opens the app/4 URL.
        assertEquals("https://xnweb.example/app/4", started { rows.getChildAt(1).performClick() }.dataString)
    }

    @Test
    fun foundPasswordNeedsTheSentCodeAndThenLogsIn() {
        val found = launch<PwdFoundActivity>().get()
        val send = found.findViewById<TextView>(R.id.btnSendCode)
        val ok = found.findViewById<TextView>(R.id.btn_findpwd)
        assertEquals("找回密码", ok.text.toString())
        found.type(R.id.il_rg_email, email)
        send.performClick()
        // Codes are kept under kind:email; this page sends kind 2, while registration uses kind 1.
        // Sending also disables the button while a countdown runs in its label.
        waitFor { WebApiStandIn.sentCodes["2:$email"] != null && !send.isEnabled }
        waitFor { send.text.toString().matches(Regex("发送验证码 \\d+")) }
        found.type(R.id.il_rg_code, "000000")
        found.type(R.id.il_rg_password, "newpass9")
        // A confirmation that differs from the password is caught with a toast before the code is
        // checked.
        found.type(R.id.il_rg_confirm_password, "newpass8")
        ok.performClick()
        waitFor { toast() == "确认密码和密码不一致!" }
        // With matching passwords, the wrong code 000000 gets the 验证码错误 prompt.
        found.type(R.id.il_rg_confirm_password, "newpass9")
        ok.performClick()
        shows("验证码错误")

        // With the code that was really sent, the page finishes with a success toast, and the new
        // password then works for login.
        found.type(R.id.il_rg_code, WebApiStandIn.sentCodes["2:$email"]!!)
        ok.performClick()
        waitFor { found.isFinishing }
        assertEquals("已成功更改密码!", toast())
        logIn("newpass9")
    }

    @Test
    fun userInfoPageShowsTheUserAndItsMenuWorks() {
        logIn()
        val info = launch<XnUserInfoActivity>().get()
        // The seeded sex "male" shows as 男, and a fresh user shows 0 in tvMoney.
        assertEquals(listOf("男", email, "0"), listOf(R.id.tvSex, R.id.tvEmail, R.id.tvMoney).map {
            info.findViewById<TextView>(it).text.toString()
        })
        val menu = info.findViewById<RecyclerView>(R.id.rvPersonMenu)
        opens(PurchaseVipActivity::class.java) { tap(menu, "购买会员") }

        opens(PwdChangeActivity::class.java) { tap(menu, "修改密码") }
        // A RESULT_OK delivered from the password change page makes the info page finish.
        shadowOf(info).receiveResult(Intent(info, PwdChangeActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(info.isFinishing)

        val again = launch<XnUserInfoActivity>().get()
        // Scrolling to position 3 lays out the logout row, because tap can find it only once it is
        // in the view tree.
        answer(again.findViewById<RecyclerView>(R.id.rvPersonMenu).apply { scrollToPosition(3) }, "退出登录", "确定退出账号")
        waitFor { !UserUtils.isLogin() && again.isFinishing }
    }
}
