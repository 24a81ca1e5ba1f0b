/*
 * Runs UI jobs backed by libraries under Robolectric. These are downloaded rows saved through
 * LitePal and read back after a restart, the about page list, the folder chooser in
 * SettingActivity, and the update check against StandInServer's version list. startServers runs
 * before each test and closeAll after it. rows counts the downloadingdbbean table straight from
 * LitePal's database, so persistence is checked apart from what the adapters show.
 */
package site.zalnodor.xncomicdownloader

import android.app.AlertDialog
import android.database.DatabaseUtils
import android.os.Environment
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.zalnodor.*
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xncomicdownloader.activity.AboutActivity
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.activity.SettingActivity
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData
import site.zalnodor.xncomicdownloader.event.CheckVersionEvent
import site.zalnodor.xncomicdownloader.event.DownloadedEvent
import site.zalnodor.xncomicdownloader.fragment.DownloadedFragment
import site.zalnodor.xncomicdownloader.fragment.DownloadingBean
import java.io.File

/** The jobs that run on the library stand-ins: LitePal, about-page, FileDialog and XUpdate. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    /**
     * Counts rows in LitePal's open database with a SQL count, independent of any page.
     */
    private fun rows() = DatabaseUtils.queryNumEntries(LitePal.getDatabase(), "downloadingdbbean")

    private fun downloadedPage(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DownloadedFragment>().single()

    @Before
    fun startServers() = StandInServer.start()

    @After
    fun tearDown() = closeAll()

    @Test
    fun downloadedPageListsSavedRowsAndDeleteEmptiesTheTable() {
        val pdf = File(RuntimeEnvironment.getApplication().filesDir, "海贼王.pdf").apply { writeText("pdf") }
        val first = launch<MainActivity>()
        idle()
        // Passing the event to updateData stores the row; waitFor covers the asynchronous save.
        downloadedPage(first.get()).updateData(DownloadedEvent(listOf(DownloadingBean("海贼王", "尾田", 3, 3, outputFile = pdf))))
        waitFor { rows() == 1L }
        // The first activity is closed before the second launch, so the second can only show what
        // was saved.
        close(first)

        // A new start reads the saved row back from the database.
        val activity = launch<MainActivity>().get()
        val page = downloadedPage(activity)
        waitFor { page.adapter.itemCount == 1 && findText(page.requireView(), "海贼王.pdf") != null }
        assertTrue(findText(page.requireView(), "尾田") != null)

        page.requireView().findViewById<View>(R.id.btnDelete).performClick()
        idle()
        // Deleting asks for confirmation first; the confirm button is found by its text.
        findText(activity.window.decorView, "确认")!!.performClick()
        idle()
        assertEquals(0L, rows())
        assertEquals(0, page.adapter.itemCount)
        // Deleting the row leaves the PDF file on disk.
        assertTrue(pdf.exists())
    }

    @Test
    fun aboutPageOpensWithItsItems() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        idle()
        // The about page builds 31 entries.
        assertEquals(31, activity.adapter.itemCount)
        val root = activity.window.decorView
        assertTrue(findText(root, "v1.0.0") != null)
        assertTrue(findText(root, "介绍与帮助") != null)
        (findText(root, "dev-author")!!.parent.parent as View).performClick()
        assertEquals("https://dev-author.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun settingsFolderChooserStoresThePickedFolder() {
        // The folder is created under external storage first so the chooser can list it.
        val dir = File(Environment.getExternalStorageDirectory(), "漫画库").apply { mkdirs() }
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.clChooseDir).performClick()
        idle()
        val top = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The entry is found by its label, not by a fixed position.
        top.clickOnItem(top.items.map { it.toString() }.indexOf("漫画库"))
        idle()
        val folder = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(dir.absolutePath, shadowOf(folder).title.toString())
        // Inside a folder, the first entry leads back to the parent.
        assertEquals("上一级", shadowOf(folder).items.first().toString())
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(dir.absolutePath, GlobalSettingData.downloadDir.getCurrentValue())
        assertEquals(dir.absolutePath, activity.findViewById<TextView>(R.id.tvChooseDownloadDir).text.toString())
    }

    @Test
    fun updateCheckOffersANewerVersionElseSaysUpToDate() {
        val activity = launch<MainActivity>().get()
        idle()
        activity.checkVersion(CheckVersionEvent())
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        // The version list served by StandInServer offers 1.11.0, so the prompt names that
        // version.
        assertEquals("是否升级到1.11.0版本？", shadowOf(offer).title.toString())
        assertEquals("版本 1.11.0 的更新内容", shadowOf(offer).message.toString())
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting starts an activity with the APK link as its data.
        assertEquals("https://xnweb.example/files/xncomic-12.apk", shadowOf(activity).nextStartedActivity.dataString)

        @Suppress("UNCHECKED_CAST")
        val versions = WebApiStandIn.versions as MutableList<Any>
        val saved = versions.toList()
        // Entries with appVersionCode above 1 are removed, leaving none above code 1, so the check
        // answers that the app is up to date.
        versions.removeAll { (it as Map<*, *>)["appVersionCode"] as Int > 1 }
        try {
            activity.checkVersion(CheckVersionEvent())
            waitFor { ShadowToast.getTextOfLatestToast() == "当前已是最新版本!" }
        } finally {
            versions.clear()
            versions.addAll(saved)
        }
    }
}
