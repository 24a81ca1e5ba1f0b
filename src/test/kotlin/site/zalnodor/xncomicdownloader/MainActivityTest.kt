/*
 * Tests the main screen under Robolectric. It checks that the pager and bottom navigation stay in
 * step, that the usage tip can be turned off, and that back must be pressed twice. It also covers
 * where the log file goes, the badges of FlashDownloadActivity, and how pages behave when their
 * views are destroyed and made again. tip finds the visible 不再提示 button. Servers start before each
 * test and closeAll runs after it.
 */
package site.zalnodor.xncomicdownloader

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.zalnodor.standin.StandInServer
import android.content.Intent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.robolectric.RuntimeEnvironment
import site.zalnodor.xncomicdownloader.activity.FlashChangeBadgeEvent
import site.zalnodor.xncomicdownloader.activity.FlashDownloadActivity
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.activity.MyApplication
import android.os.Environment
import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.PathUtils
import org.robolectric.shadows.ShadowEnvironment
import site.zalnodor.xncomicdownloader.event.PageChangeEvent
import com.yanzhenjie.permission.PermissionActivity
import site.zalnodor.*
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import site.zalnodor.xncomicdownloader.fragment.DownloadingFragment
import site.zalnodor.xncomicdownloader.fragment.MainFragment
import site.zalnodor.xncomicdownloader.fragment.MineFragment
import site.zalnodor.xncomicdownloader.strategy.ComicInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Only a shown view counts, so a tip that exists but is hidden gives null.
     */
    private fun tip(a: MainActivity) = findText(a.window.decorView) { it.text.toString() == "不再提示" && it.isShown }

    @Before
    fun startServers() = StandInServer.start()

    @After
    fun tearDown() = closeAll()

    @Test
    fun startShowsFivePagesInStepWithTheNavigation() {
        lateinit var activity: MainActivity
        // the storage permission is asked for at start
        opens(PermissionActivity::class.java) { activity = launch<MainActivity>().get(); idle() }
        val pager = activity.findViewById<ViewPager2>(R.id.vpContent)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(5, pager.adapter!!.itemCount)
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.menuHome, nav.selectedItemId)

        // Selecting the third navigation item moves the pager to index 2; setting the pager to 4
        // then moves the selection to the fifth item.
        nav.selectedItemId = R.id.menuDownloaded
        idle()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 4
        idle()
        assertEquals(nav.menu.getItem(4).itemId, nav.selectedItemId)
        // PageChangeEvent(1) on the EventBus moves both the pager and the navigation to the
        // downloading page.
        EventBus.getDefault().post(PageChangeEvent(1))
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.menuDownloading, nav.selectedItemId)
    }

    @Test
    fun tipDialogCanBeTurnedOffAndBackAsksTwice() {
        val activity = launch<MainActivity>().get()
        idle()
        tip(activity)!!.performClick()
        idle()
        // Tapping the button stores show_use_tip as false, so the next launch shows no tip.
        assertFalse(SPUtils.getInstance().getBoolean("show_use_tip", true))

        val toasts = ShadowToast.shownToastCount()
        // The first back press only shows one toast and leaves the activity open.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        val again = launch<MainActivity>().get()
        idle()
        assertTrue(tip(again) == null)
    }

    @Test
    fun startLogsToAFileInTheExternalCacheFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        (RuntimeEnvironment.getApplication() as MyApplication).onCreate()
        LogUtils.d("启动日志")
        val file = LogUtils.getLog2FileConfig().logFile
        // The log file sits directly in the app's external cache folder and receives the logged
        // line.
        assertEquals(PathUtils.getExternalAppCachePath(), file.parent)
        assertTrue(file.readText().contains("启动日志"))
    }

    @Test
    fun flashDownloadOpensFromAnIntentWithItsBadges() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FlashDownloadActivity::class.java)
        val activity = launch<FlashDownloadActivity>(intent).get()
        idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(5, nav.menu.size())
        // The fourth item's badge starts at 0, and FlashChangeBadgeEvent(3, 7) sets that item's
        // badge to 7.
        assertEquals(0, nav.getBadge(nav.menu.getItem(3).itemId)!!.number)
        EventBus.getDefault().post(FlashChangeBadgeEvent(3, 7))
        idle()
        assertEquals(7, nav.getBadge(nav.menu.getItem(3).itemId)!!.number)

        nav.selectedItemId = nav.menu.getItem(2).itemId
        idle()
        // One more second of main-looper time lets delayed work after the tab switch run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(nav.menu.getItem(2).itemId, nav.selectedItemId)
        // On the third tab, the add button is hidden.
        assertEquals(View.GONE, activity.findViewById<FloatingActionButton>(R.id.btn_add).visibility)
    }

    @Test
    fun pagesWorkAgainWhenTheirViewsAreMadeAgain() {
        val activity = launch<MainActivity>().get()
        val fm = activity.supportFragmentManager
        fun detach(f: Fragment) = fm.beginTransaction().detach(f).commitNow()
        fun attach(f: Fragment) = fm.beginTransaction().attach(f).commitNow()

        // home: the new view's select-all counts the chapters; no crash when the parse result or
        // the notice comes while there is no view
        val main = fragment<MainFragment>(activity)
        detach(main)
        // listAction is called while the view is detached; the test passes only if this does not
        // crash.
        main.mydialogView.listAction(emptyList())
        attach(main)
        detach(main)
        // A condition that never holds just lets two time steps pass while the view is detached,
        // so a notice can arrive with no view.
        tickUntil(2) { false }
        attach(main)
        main.mydialogView.listAction((1..2).map { n -> ComicInfo().apply { name = "书"; chapter = "$n" } })
        // With two chapters listed in the new view, select-all counts 2.
        main.requireView().findViewById<CheckBox>(R.id.cbSelectAll).isChecked = true
        assertEquals("已选择 2 项", main.requireView().findViewById<TextView>(R.id.tvItemCount).text.toString())

        // mine: the same rows once
        val mine = fragment<MineFragment>(activity)
        val rows = mine.adapter.itemCount
        detach(mine)
        attach(mine)
        // Reattaching must not add the rows a second time.
        assertEquals(rows, mine.adapter.itemCount)

        // downloading: the refresh timer stops with the view
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
        val downloading = fragment<DownloadingFragment>(activity)
        val running = timers()
        detach(downloading)
        // Detaching must end at least one timer thread that was running before.
        waitFor { (running - timers()).isNotEmpty() }
        attach(downloading)
        // Attaching again starts exactly one new timer thread.
        assertEquals(1, (timers() - running).size)
    }
}
