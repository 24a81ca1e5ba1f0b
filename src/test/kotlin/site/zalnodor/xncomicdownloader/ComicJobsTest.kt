/*
 * Runs the comic downloader's main jobs end to end under Robolectric against the servers that
 * StandInServer.start brings up. The tests cover parsing chapter and book pages for three site
 * formats, the home dialog that parses and downloads chapters into PDFs, zip output with image
 * cleanup, QR scanning into the URL field, and the comic-source list. setUp points the download
 * directory at a fresh temporary folder and reinitialises Utils with the current Application.
 * tearDown destroys every activity started through launch. Downloads finish asynchronously, so
 * tests poll with tickUntil or wait on a latch before reading files.
 */
package site.zalnodor.xncomicdownloader

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import qrcamera.QrCameraView
import com.blankj.utilcode.util.Utils
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.itextpdf.text.pdf.PdfReader
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.zalnodor.*
import site.zalnodor.model.DownloadListMessage
import site.zalnodor.standin.ComicSitesStandIn
import site.zalnodor.standin.StandInServer
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xandroidutil.view.FloatingActionBtnMenu
import site.zalnodor.xncomicdownloader.activity.MainActivity
import site.zalnodor.xncomicdownloader.activity.QrScanActivity
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData
import site.zalnodor.xncomicdownloader.event.DownloadEvent
import site.zalnodor.xncomicdownloader.fragment.ComicSourceFragment
import site.zalnodor.xncomicdownloader.fragment.DownloadedFragment
import site.zalnodor.xncomicdownloader.fragment.MainFragment
import site.zalnodor.xncomicdownloader.strategy.ComicInfo
import site.zalnodor.xncomicdownloader.utils.ComicUtil
import site.zalnodor.xncontrols.activity.XnLoginActivity

@RunWith(RobolectricTestRunner::class)
class ComicJobsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        StandInServer.start()
        // utilcode keeps the first test's Application otherwise
        Utils.init(RuntimeEnvironment.getApplication())
        GlobalSettingData.downloadDir.value = tmp.root.path
    }

    @After
    fun tearDown() = closeAll()

    @Test
    fun parsesAChapterAndTheWholeBookOfEachSite() {
        // The one-argument form parses a single chapter page and returns its ComicInfo directly.
        // Image sort numbers start at 1.
        val y = ComicUtil.startParseComicUrl("https://yandanshe.com/14429/")
        assertEquals(listOf("星之旅人", "绘梨", "1"), listOf(y.name, y.author, y.chapter))
        assertEquals(ComicSitesStandIn.yandanshe[0].chapters[0].images, y.imgList.map { it.url })
        assertEquals(listOf(1, 2, 3), y.imgList.map { it.sort })
        val k = ComicUtil.startParseComicUrl("https://kumanwu.example/kmw58/102.html")
        assertEquals(listOf("月下剑客", "第2话"), listOf(k.name, k.chapter))
        assertEquals((1..3).map { "https://kumanwu.example/images/kmw58-102/p0$it.png" }, k.imgList.map { it.url })
        val a = ComicUtil.startParseComicUrl("https://acghexie.example/manhua/hx7/702.html")
        assertEquals(listOf("雾都侦探", "第2话"), listOf(a.name, a.chapter))
        assertEquals(ComicSitesStandIn.acghexie.chapters[1].images, a.imgList.map { it.url })

        val books = listOf("https://yandanshe.com/14429/", "https://kumanwu.example/kmw58/", "https://acghexie.example/manhua/hx7/")
            .map { url ->
                var result: Pair<Int, List<ComicInfo>>? = null
                // With mode 1, the whole book is parsed and the list is handed to the callback
                // along with a type, which must be 1.
                ComicUtil.startParseComicUrl(url, 1, { fail(it) }) { type, list -> result = type to list }
                assertEquals(1, result!!.first)
                result!!.second
            }
        assertEquals(listOf("https://yandanshe.com/14429/", "https://yandanshe.com/14429/2/"), books[0].map { it.url })
        assertEquals(listOf("1", "2"), books[0].map { it.chapter })
        // KuManwu: two chapters on the page, two more from the chapter-list JSON
        assertEquals((1..4).map { "https://kumanwu.example/kmw58/10$it.html" }, books[1].map { it.url })
        assertEquals((1..4).map { "第${it}话" }, books[1].map { it.chapter })
        assertEquals(setOf("月下剑客" to "青岚"), books[1].map { it.name to it.author }.toSet())
        assertEquals((1..3).map { "https://acghexie.example/manhua/hx7/70$it.html" }, books[2].map { it.url })
        assertEquals(setOf("雾都侦探" to "墨白"), books[2].map { it.name to it.author }.toSet())
        // a KuManwu book whose page lists every chapter has no button to more
        var short: List<ComicInfo>? = null
        // When the page lists every chapter, only those two are returned and no extra list is
        // fetched.
        ComicUtil.startParseComicUrl("https://kumanwu.example/kmw60/", 1, { fail(it) }) { _, list -> short = list }
        assertEquals((1..2).map { "https://kumanwu.example/kmw60/60$it.html" }, short!!.map { it.url })

        val errors = mutableListOf<String>()
        for (url in listOf("https://example.org/comic/1/", "no url", "https://acghexie.example/manhua/hx7/799.html")) {
            // The first two inputs match no known site. The third is an unknown chapter of a known
            // site, which must fail with the parse-failure prefix.
            ComicUtil.startParseComicUrl(url, 2, { errors += it }) { _, _ -> fail(url) }
        }
        assertEquals(listOf(ComicUtil.UNKNOWN_SITE, ComicUtil.UNKNOWN_SITE), errors.take(2))
        assertTrue(errors[2], errors[2].startsWith("解析失败"))
    }

    @Test
    fun homeDialogKeepsModeOneForVipAndDownloadsChaptersToPdf() {
        val activity = launchMain()
        val main = fragment<MainFragment>(activity)
        fun confirm(url: String, mode: Int) {
            // The floating menu's first child opens the URL dialog that confirm fills in.
            main.requireView().findViewById<FloatingActionBtnMenu>(R.id.fabBtnMenu).getChildAt(0).performClick()
            tick()
            val v = main.mydialogView.customView
            v.findViewById<TextInputLayout>(R.id.il_url).editText!!.setText(url)
            v.findViewWithTag<RadioButton>("$mode").isChecked = true
            v.findViewById<Button>(R.id.btnConfirm).performClick()
            tick()
        }
        // With no token set, confirming must start the login activity.
        opens(XnLoginActivity::class.java) { confirm("https://kumanwu.example/kmw58/", 1) }

        logIn(WebApiStandIn.User(90, "comic", "comic@x.example", "pw"), "comic-token")
        confirm("https://kumanwu.example/kmw58/", 1)
        // The condition is always false, so this just ticks for two seconds. Even logged in, mode
        // 1 must leave the list empty and the selection bar hidden.
        tickUntil(2) { false }
        assertTrue(main.listData.isEmpty())
        assertEquals(View.INVISIBLE, main.requireView().findViewById<LinearLayout>(R.id.llSelect).visibility)

        val downloaded = fragment<DownloadedFragment>(activity).adapter.list_bean
        confirm("https://yandanshe.com/14429/", 2)
        // Mode 2 on a chapter downloads it, and the test waits until the downloaded page lists one
        // entry.
        tickUntil { downloaded.size == 1 }
        val pdf = downloaded[0].outputFile
        assertEquals("星之旅人 - 第1话", downloaded[0].comicName)
        assertEquals("pdf", pdf.extension)
        PdfReader(pdf.path).run {
            assertEquals(3, numberOfPages)
            // Page 1 must measure 40 by 60 points.
            assertEquals(40f to 60f, getPageSize(1).width to getPageSize(1).height)
        }
        // The images stay in a folder named like the comic, beside the PDF, numbered from 0001.
        assertTrue(File(pdf.parentFile, "星之旅人 - 第1话/0001.png").exists())

        // a chapter not parsed yet, with one dead image link
        EventBus.getDefault().post(DownloadEvent(listOf(ComicInfo().apply { url = "https://yandanshe.com/14430/" })))
        tickUntil { downloaded.size == 2 }
        assertEquals(2, PdfReader(downloaded[1].outputFile.path).numberOfPages)
        val dir = ComicUtil.getImgDir(ComicInfo().apply { name = "断链测试"; chapter = "1" })
        // The dead image is left out of the PDF, which is why it has 2 pages, and its link is
        // written to a text file in the image folder.
        assertEquals("https://yandanshe.com/images/14430/missing.png", File(dir, "下载失败的图片链接.txt").readText())
    }

    @Test
    fun outputsZipAndDeletesTheImagesWhenSet() {
        // Type 2 must produce a zip. autoDelete must remove the image folder after conversion.
        GlobalSettingData.outputFileType.value = 2
        GlobalSettingData.autoDelete.value = true
        val info = ComicUtil.startParseComicUrl("https://kumanwu.example/kmw58/101.html")
        assertTrue(download(info).errorList.isEmpty())
        // The images must exist after download and before convertImg2File, which then removes
        // them.
        assertTrue(File(ComicUtil.getImgDir(info), "0002.png").exists())
        val zip = ComicUtil.convertImg2File(info)
        assertEquals("zip", zip.extension)
        ZipFile(zip).use { file -> assertEquals(listOf("0001.png", "0002.png"), file.entries().toList().map { it.name }) }
        assertFalse(ComicUtil.getImgDir(info).exists())
    }

    @Test
    fun qrScanFillsTheUrlField() {
        val activity = launchMain()
        val main = fragment<MainFragment>(activity)
        main.requireView().findViewById<FloatingActionBtnMenu>(R.id.fabBtnMenu).getChildAt(0).performClick()
        tick()
        // started captures the intent from the scan button. Robolectric does not run it, so the
        // next line builds that activity by hand.
        val intent = started { main.mydialogView.customView.findViewById<Button>(R.id.btnQrScan).performClick() }
        assertEquals(QrScanActivity::class.java.name, intent.component!!.className)
        val scan = Robolectric.buildActivity(QrScanActivity::class.java, intent).setup().get()

        val url = "https://kumanwu.example/kmw58/103.html"
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // The pixel array is row-major, so index it maps to x = it % 200 and y = it / 200, black
        // where the matrix bit is set.
        bitmap.setPixels(IntArray(200 * 200) { if (matrix[it % 200, it / 200]) Color.BLACK else Color.WHITE }, 0, 200, 0, 0, 200, 200)
        // A bitmap is fed straight to scanPicture, so no camera is needed.
        scan.findViewById<QrCameraView>(R.id.qrCameraView).scanPicture(bitmap)
        tick()
        assertTrue(scan.isFinishing)
        val field = main.mydialogView.customView.findViewById<TextInputLayout>(R.id.il_url)
        // The scanned URL must reach the dialog that is still open in MainFragment.
        assertEquals(url, field.editText!!.text.toString())
    }

    @Test
    fun comicSourcesPageListsThePlugins() {
        val activity = launchMain()
        val rv = fragment<ComicSourceFragment>(activity).requireView().findViewById<RecyclerView>(R.id.rvComicSource)
        // The plugin list loads asynchronously, so the test polls until all three rows exist.
        tickUntil { rv.adapter?.itemCount == 3 }
        val shown = rows(rv, R.id.tvTitle).flatten()
        assertEquals(ComicUtil.pluginManager.pluginList.map { it.name }, shown)
        assertEquals(listOf("Yandanshe", "KuManwu", "AcgHexie"), shown)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://kumanwu.example/")), browser)
        // The second row is KuManwu. Clicking it must open its home page.
        assertEquals("https://kumanwu.example/", started { rv.getChildAt(1).performClick() }.dataString)
    }

    /**
     * Waits up to 60 seconds for onFinish and returns its message.
     */
    private fun download(info: ComicInfo): DownloadListMessage {
        val latch = CountDownLatch(1)
        var result: DownloadListMessage? = null
        ComicUtil.startDownload(info) {
            onFinish {
                result = it
                latch.countDown()
            }
        }
        assertTrue(latch.await(60, TimeUnit.SECONDS))
        return result!!
    }

    /**
     * One tick after setup lets the activity's fragments start before fragment() looks for them.
     */
    private fun launchMain() = launch<MainActivity>().get().also { tick() }
}
