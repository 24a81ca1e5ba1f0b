/*
 * Drives the comic download flow end to end under Robolectric. MainActivity is launched, a chapter
 * list is parsed from a comic URL through MainFragment's dialog, and chapters are picked and
 * downloaded. The results are then followed across the bottom navigation badges, the
 * DownloadingFragment list, the DownloadedFragment list and the status notification. setUp starts
 * StandInServer and points GlobalSettingData.downloadDir at a per-test temporary folder, so files
 * written by one test are not seen by another. ComicSitesStandIn.held maps an image URL to a
 * CountDownLatch, which lets a test freeze a chapter midway and release it with countDown.
 * tearDown empties that map and the paid-user set so state does not carry over.
 */
package site.zalnodor.xncomicdownloader

import android.app.Notification
import android.app.NotificationManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.CountDownLatch
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.zalnodor.*
import site.zalnodor.standin.ComicSitesStandIn
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xandroidutil.view.FloatingActionBtnMenu
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData
import site.zalnodor.xncomicdownloader.event.DownloadEvent
import site.zalnodor.xncomicdownloader.fragment.DownloadedFragment
import site.zalnodor.xncomicdownloader.fragment.DownloadingFragment
import site.zalnodor.xncomicdownloader.fragment.MainFragment
import site.zalnodor.xncomicdownloader.strategy.ComicInfo
import site.zalnodor.xncontrols.utils.UserUtils

@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    /**
     * TemporaryFolder gives each test its own root folder, removed after the test; setUp uses it
     * as the download directory.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        StandInServer.start()
        Utils.init(RuntimeEnvironment.getApplication())
        // Downloads are written under the per-test folder, and the final assertions check that the
        // produced PDF files exist there.
        GlobalSettingData.downloadDir.value = tmp.root.path
    }

    /** The pages leave the EventBus; the VIP state in memory and the stand-ins' test data go. */
    @After
    fun tearDown() {
        closeAll()
        UserUtils.clearUserMsg()
        WebApiStandIn.paidUsers.clear()
        ComicSitesStandIn.held.clear()
    }

    @Test
    fun vipPicksChaptersAndTheirDownloadsGoThroughEveryPage() {
        // Id 91 is put in the paid set before logging in as that same id, so the VIP lookup that
        // follows reports vipStatus 1.
        WebApiStandIn.paidUsers += 91
        logIn(WebApiStandIn.User(91, "vip", "vip@x.example", "pw"), "vip-token")
        val activity = launch<MainActivity>().get()
        // The VIP state arrives asynchronously after launch, so the test waits for vipStatus 1
        // before picking chapters as a VIP.
        tickUntil { UserUtils.getCurrentVipInfo()?.vipStatus == 1 }
        val main = fragment<MainFragment>(activity)
        val home = main.requireView()
        // The first child of the floating action menu opens the dialog that takes a comic URL.
        home.findViewById<FloatingActionBtnMenu>(R.id.fabBtnMenu).getChildAt(0).performClick()
        tick()
        main.mydialogView.customView.run {
            findViewById<TextInputLayout>(R.id.il_url).editText!!.setText("https://kumanwu.example/kmw58/")
            findViewWithTag<RadioButton>("1").isChecked = true
            findViewById<Button>(R.id.btnConfirm).performClick()
        }
        val chapters = home.findViewById<RecyclerView>(R.id.rv_list)
        // Parsing is asynchronous, so the test waits for four rows, then checks them by their
        // names 第1话 to 第4话.
        tickUntil { chapters.adapter?.itemCount == 4 }
        assertEquals((1..4).map { listOf("第${it}话") }, rows(chapters, R.id.tvGoodName))
        assertEquals("月下剑客 - 章节列表", home.findViewById<Toolbar>(R.id.toolbar).title)
        val count = home.findViewById<TextView>(R.id.tvItemCount)
        // Clicking rows 0 and 2 picks chapters 1 and 3, so the count label reads 已选择 2 项.
        chapters.getChildAt(0).performClick()
        chapters.getChildAt(2).performClick()
        assertEquals("已选择 2 项", count.text.toString())

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Badge numbers in the order downloading, downloaded; getBadge is asserted non-null, so
        // both badges must already exist when this is called.
        fun badges() = listOf(R.id.menuDownloading, R.id.menuDownloaded).map { nav.getBadge(it)!!.number }
        val rv = fragment<DownloadingFragment>(activity).requireView().findViewById<RecyclerView>(R.id.rvDownloading)
        // Each downloading row is read as name, author, downloaded count, total count and flag
        // text.
        fun downloading() = rows(rv, R.id.tvName, R.id.tvAuthor, R.id.tvDownloadCount, R.id.tvAllCount, R.id.tvFlag)
        val downloaded = fragment<DownloadedFragment>(activity).adapter.list_bean
        val gate = CountDownLatch(1)
        // The fourth image of chapter 3 is held on the latch, so chapter 3 stops at 3 of 4 images
        // while chapter 1 can finish.
        ComicSitesStandIn.held["https://kumanwu.example/images/kmw58-103/p04.png"] = gate
        home.findViewById<Button>(R.id.btn_download_select).performClick()
        // Right after the click, both chosen chapters count as downloading and none as done.
        assertEquals(listOf(2, 0), badges())
        assertEquals("剩余2话漫画在下载", notification(activity))
        // chapter 1 ends while chapter 3 waits for its last image
        val midway = listOf(listOf("月下剑客 - 第3话", "青岚", "3", "4", "下载中"))
        // Both conditions must hold together: chapter 1 has reached the downloaded list, and
        // chapter 3 is alone in the downloading list at 3 of 4.
        tickUntil { downloaded.size == 1 && downloading() == midway }
        assertEquals(midway, downloading())
        assertEquals(listOf(1, 1), badges())
        assertEquals("剩余1话漫画在下载", notification(activity))
        // Opening the latch releases the held image request, so chapter 3 can finish.
        gate.countDown()
        tickUntil { downloaded.size == 2 && rv.adapter!!.itemCount == 0 }
        assertEquals(listOf("月下剑客 - 第1话", "月下剑客 - 第3话"), downloaded.map { it.comicName })
        // Each finished chapter keeps the author and is written as a PDF that exists on disk.
        assertTrue(downloaded.all { it.author == "青岚" && it.outputFile.extension == "pdf" && it.outputFile.isFile })
        assertEquals(listOf(0, 2), badges())
        assertEquals("漫画下载任务已完成", notification(activity))

        val selectAll = home.findViewById<CheckBox>(R.id.cbSelectAll)
        // Select-all checks all four chapters and unchecking drops the count to zero; download-all
        // still queues every chapter despite that empty selection.
        selectAll.isChecked = true
        assertEquals("已选择 4 项", count.text.toString())
        selectAll.isChecked = false
        assertEquals("已选择 0 项", count.text.toString())
        home.findViewById<Button>(R.id.btn_download_all).performClick()
        // Download-all queues all four chapters again, including the two already done, so the
        // downloaded badge ends at 6.
        assertEquals(listOf(4, 2), badges())
        tickUntil { downloaded.size == 6 }
        // The finishing order of the four is not fixed, so their names are sorted before
        // comparing.
        assertEquals((1..4).map { "月下剑客 - 第${it}话" }, downloaded.drop(2).map { it.comicName }.sorted())
        assertEquals(listOf(0, 6), badges())
    }

    @Test
    fun downloadingRowsFollowChaptersHeldMidway() {
        val activity = launch<MainActivity>().get()
        val rv = fragment<DownloadingFragment>(activity).requireView().findViewById<RecyclerView>(R.id.rvDownloading)
        val gate = CountDownLatch(1)
        // Both chapters' second image shares one latch, so each stops at 1 of 2 images until the
        // single countDown.
        for (n in 1..2) ComicSitesStandIn.held["https://acghexie.example/images/hx7/70$n/2.png"] = gate
        // Posting a DownloadEvent straight to the EventBus starts downloads without the home page;
        // only the url of each ComicInfo is set.
        EventBus.getDefault().post(DownloadEvent((1..2).map { n -> ComicInfo().apply { url = "https://acghexie.example/manhua/hx7/70$n.html" } }))
        val held = List(2) { listOf("1", "2", "下载中") }
        tickUntil(10) { rows(rv, R.id.tvDownloadCount, R.id.tvAllCount, R.id.tvFlag) == held }
        assertEquals(held, rows(rv, R.id.tvDownloadCount, R.id.tvAllCount, R.id.tvFlag))
        gate.countDown()
        // Once the latch opens, both rows leave the downloading list.
        tickUntil { rv.adapter!!.itemCount == 0 }
    }

    /** The notification's text; a tap on it opens MainActivity. */
    private fun notification(activity: MainActivity): String {
        // Notification id 1 is read on each call; besides its text, the tap target and the
        // immutability of its PendingIntent are checked every time.
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }
}
