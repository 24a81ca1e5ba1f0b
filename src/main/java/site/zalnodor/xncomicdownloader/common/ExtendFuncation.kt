/*
 * Holds View extensions that slide a view 400 pixels over 500 ms. The two hiding ones move the
 * view down or right and end with it GONE, and the two showing ones bring it in from below or from
 * the right, making it VISIBLE when the animation starts. Three helpers follow: one maps a file
 * extension to an icon drawable, one opens a URL through a chooser, and one rounds a Double with
 * BigDecimal.
 */
package site.zalnodor.xncomicdownloader.common

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.blankj.utilcode.util.ActivityUtils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

import site.zalnodor.xncomicdownloader.R

fun View.animationSlideUpFadeOut() {
    // ABSOLUTE values are pixels: x stays at 0, and y moves from 0 to 400 below the laid-out
    // position.
    val translateAnimation = TranslateAnimation(
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 400f
    )
    translateAnimation.duration = 500
    // A view that is already GONE is left alone and no animation starts;
    // animationSlideRightFadeOut has no such check.
    if (visibility == View.GONE) {
        return
    }
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            // A TranslateAnimation does not move the laid-out view and fillAfter is not set, so
            // without this the view would snap back into place when the animation ends.
            visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    })
    startAnimation(translateAnimation)

}

fun View.animationSlideRightFadeOut() {
    val translateAnimation = TranslateAnimation(
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 400f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f
    )
    translateAnimation.duration = 500
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    })
    startAnimation(translateAnimation)// 给当前绑定对象开启动画


}

fun View.animationSlideLeftFadeIn() {
    // Starts 400 pixels to the right and ends at the laid-out position.
    val translateAnimation = TranslateAnimation(
        Animation.ABSOLUTE, 400f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f
    )
    translateAnimation.duration = 500
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // Made visible at the start rather than the end, so the view is seen while it slides
            // in.
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    })
    startAnimation(translateAnimation)
}

fun View.animationSlideUpFadeIn() {
    val translateAnimation = TranslateAnimation(
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 0f,
        Animation.ABSOLUTE, 400f,
        Animation.ABSOLUTE, 0f
    )
    translateAnimation.duration = 500
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    })
    startAnimation(translateAnimation)// 给当前绑定对象开启动画
}

/**
 * Expects a bare extension without the dot and compares it case-insensitively in the default
 * locale: "PDF" maps to the pdf icon, while "file.pdf" or an empty string falls to the unknown
 * icon. Some icons are shared, such as doc/docx, zip/rar and mp4/flv.
 */
fun String.getFileIcon(): Int {
    return when (lowercase(Locale.getDefault())) {
        "txt" -> R.drawable.icon_filetype_txt
        "doc" -> R.drawable.icon_filetype_doc
        "docx" -> R.drawable.icon_filetype_doc
        "apk" -> R.drawable.icon_filetype_apk
        "exe" -> R.drawable.icon_filetype_exe
        "zip" -> R.drawable.icon_filetype_zip
        "rar" -> R.drawable.icon_filetype_zip
        "mp3" -> R.drawable.icon_filetype_mp3
        "gif" -> R.drawable.icon_filetype_gif
        "png" -> R.drawable.icon_filetype_png
        "jpg" -> R.drawable.icon_filetype_jpg
        "jpeg" -> R.drawable.icon_filetype_jpg
        "mp4" -> R.drawable.icon_filetype_movie
        "flv" -> R.drawable.icon_filetype_movie
        "epub" -> R.drawable.icon_filetype_epub
        "xls" -> R.drawable.icon_filetype_xls
        "xlsx" -> R.drawable.icon_filetype_xls
        "pdf" -> R.drawable.icon_filetype_pdf
        "ppt" -> R.drawable.icon_filetype_ppt
        "7z" -> R.drawable.icon_filetype_7z
        else -> R.drawable.icon_filetype_file_unknown
    }

}

fun openUrlByBrower(url: String?) {
    // A null url does nothing; otherwise the URL goes out as a VIEW intent wrapped in a chooser,
    // so the user always picks the app.
    url?.let {
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse(url)
        ActivityUtils.startActivity(Intent.createChooser(intent, "选择浏览器打开网址"))
    }

}

fun Double.toFix(num: Int = 2): Double {
    // BigDecimal(Double) keeps the exact binary value, so 1.005, which is stored just below 1.005,
    // rounds to 1.0 rather than 1.01, while 3.14159 rounds to 3.14 with the default scale of 2.
    val bg = BigDecimal(this)
    return bg.setScale(num, RoundingMode.HALF_UP).toDouble()
}
