package site.zalnodor.xncomicdownloader

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Activity
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    private fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get()

    @Before
    fun startServers() = StandInServer.start()

    /** Destroyed, so that their pages leave the EventBus. */
    @After
    fun tearDown() = controllers.forEach { it.destroy() }

    @Test
    fun startShowsFivePagesInStepWithTheNavigation() {
        val activity = launch(MainActivity::class.java)
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.vpContent)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(5, pager.adapter!!.itemCount)
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.menuHome, nav.selectedItemId)

        nav.selectedItemId = R.id.menuDownloaded
        idle()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 4
        idle()
        assertEquals(nav.menu.getItem(4).itemId, nav.selectedItemId)
        EventBus.getDefault().post(PageChangeEvent(1))
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.menuDownloading, nav.selectedItemId)
    }

    @Test
    fun tipDialogCanBeTurnedOffAndBackAsksTwice() {
        val activity = launch(MainActivity::class.java)
        idle()
        val notAgain = findText(activity.window.decorView, "不再提示")!!
        notAgain.performClick()
        idle()
        assertFalse(SPUtils.getInstance().getBoolean("show_use_tip", true))

        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        val again = launch(MainActivity::class.java)
        idle()
        assertTrue(findText(again.window.decorView, "不再提示") == null)
    }

    @Test
    fun startLogsToAFileInTheExternalCacheFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        (RuntimeEnvironment.getApplication() as MyApplication).onCreate()
        LogUtils.d("启动日志")
        val file = LogUtils.getLog2FileConfig().logFile
        assertEquals(PathUtils.getExternalAppCachePath(), file.parent)
        assertTrue(file.readText().contains("启动日志"))
    }

    @Test
    fun flashDownloadOpensFromAnIntentWithItsBadges() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FlashDownloadActivity::class.java)
        val activity = launch(FlashDownloadActivity::class.java, intent)
        idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(5, nav.menu.size())
        assertEquals(0, nav.getBadge(nav.menu.getItem(3).itemId)!!.number)
        EventBus.getDefault().post(FlashChangeBadgeEvent(3, 7))
        idle()
        assertEquals(7, nav.getBadge(nav.menu.getItem(3).itemId)!!.number)

        nav.selectedItemId = nav.menu.getItem(2).itemId
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(nav.menu.getItem(2).itemId, nav.selectedItemId)
        assertEquals(View.GONE, activity.findViewById<FloatingActionButton>(R.id.btn_add).visibility)
    }
}
