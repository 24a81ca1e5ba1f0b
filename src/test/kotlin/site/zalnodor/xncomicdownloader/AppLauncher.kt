/*
 * Boots the app for looking at rather than checking: StandInServer starts, MainActivity is set up,
 * and the main looper runs for a while so asynchronous loads can post their results. Native
 * graphics mode makes drawing the decor view produce real pixels. Visible texts are printed with
 * their view class, and the PNG path comes from the screenshot system property.
 */
package site.zalnodor.xncomicdownloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import site.zalnodor.standin.StandInServer
import site.zalnodor.xncomicdownloader.activity.MainActivity
import java.io.File

/**
 * The start (README): the stand-in servers start, Robolectric (the host) launches MyApplication and
 * MainActivity, then the texts on the screen are printed and a screenshot is written.
 * Run by name only: `mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        StandInServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Forty rounds of 50 ms plus a looper idle, about two seconds, for background work to
        // reach the screen.
        repeat(40) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // A hidden or off-screen view is skipped along with all its children.
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) texts.add("${v.javaClass.simpleName}: ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        println("==== ${activity.title} (${activity.javaClass.name}) shows:")
        texts.forEach { println("  $it") }
        // createBitmap rejects a zero width or height, so an unlaid root still gets a 1 by 1
        // bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot: $png")
    }
}
