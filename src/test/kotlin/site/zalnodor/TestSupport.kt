package site.zalnodor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import site.zalnodor.standin.WebApiStandIn
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.activity.XnLoginActivity
import site.zalnodor.xncontrols.api.XnGlobalData

private val looper get() = shadowOf(Looper.getMainLooper())

internal fun idle() = repeat(10) { Thread.sleep(20); looper.idle() }

internal fun waitFor(cond: () -> Boolean) {
    repeat(150) {
        looper.idle()
        if (cond()) return
        Thread.sleep(40)
    }
    assertTrue("condition not met in time", cond())
}

/** Moves the main looper's clock 300 ms on. */
internal fun tick() = looper.idleFor(Duration.ofMillis(300))

/** Ticks until [done] or [seconds] are over, then once more; asserts nothing. */
internal fun tickUntil(seconds: Int = 60, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < end) {
        tick()
        Thread.sleep(50)
    }
    tick()
}

internal fun findText(v: View, match: (TextView) -> Boolean): TextView? = if (v is TextView && match(v)) v else
    (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), match) } }

internal fun findText(v: View, text: String) = findText(v) { it.text.toString() == text }

/** utilcode's toasts carry their text in their own view. */
internal fun toast(): String? {
    val t = ShadowToast.getLatestToast() ?: return null
    return ShadowToast.getTextOfLatestToast()?.toString()
        ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

internal fun Activity.type(id: Int, text: String) = findViewById<TextInputLayout>(id).editText!!.setText(text)

internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Lays the list out as a screen would and reads the given texts of each row. */
internal fun rows(rv: RecyclerView, vararg ids: Int): List<List<String>> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 1920)
    return (0 until rv.childCount).map { i -> ids.map { rv.getChildAt(i).findViewById<TextView>(it).text.toString() } }
}

/** What a swipe past the last row triggers. */
internal fun loadMore(layout: RefreshLayout) {
    val listener = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
    (listener.get(layout) as OnLoadMoreListener).onLoadMore(layout)
}

internal val launched = mutableListOf<ActivityController<*>>()

/** Set up; [closeAll], in a test's @After, destroys it so that its pages leave the EventBus. */
internal inline fun <reified T : Activity> launch(intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(T::class.java, intent).setup().also { launched += it }

internal fun close(c: ActivityController<*>) {
    launched.remove(c.pause().stop().destroy())
}

internal fun closeAll() = launched.toList().forEach { close(it) }

internal inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T {
    tickUntil { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
    return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
}

/** The first activity that [action] starts. */
internal fun started(action: () -> Unit): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    app.clearNextStartedActivities()
    action()
    return app.nextStartedActivity
}

internal fun opens(cls: Class<*>, action: () -> Unit) = assertEquals(cls.name, started(action).component!!.className)

/** What logging in leaves behind: a user and a token the web API stand-in knows. */
internal fun logIn(user: WebApiStandIn.User, token: String) {
    WebApiStandIn.users[user.email] = user
    WebApiStandIn.tokens[token] = user.email
    XnGlobalData.tokenName.value = WebApiStandIn.TOKEN_NAME
    XnGlobalData.tokenValue.value = token
}

/** Logs in on the login screen. */
internal fun logIn(key: String, pw: String) = launch<XnLoginActivity>().apply {
    get().run { type(R.id.il_user_name, key); type(R.id.il_password, pw); click(R.id.btn_login) }
}
