/*
 * Abstract base for the app's activities that enforces a fixed startup order. onCreate hands
 * either the saved state or the launching intent's extras to initParam, and every setContentView
 * call then runs initData before initView, so subclasses get both hooks right after their layout
 * is attached. It also offers shortcuts for toasts, for starting activities with an optional
 * Bundle, and for toolbar setup with an up button that finishes the activity. A double back press
 * to exit is available once a subclass opts in.
 */
package site.zalnodor.xncomicdownloader.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.BarUtils
import site.zalnodor.xncontrols.utils.getColorResCompat

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set only by openDoubleExit; once true, back presses go to exit instead of the default
     * handling.
     */
    private var isDoubleExit = false
    /**
     * Time of the last back press that showed the exit hint. With 0, the first press always shows
     * the hint, because the current time minus 0 exceeds 2000.
     */
    private var mPressedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over intent extras, so a recreated activity reads its restored bundle
        // and not the original extras.
        if (savedInstanceState != null) {
            initParam(savedInstanceState)
        } else if (intent != null && intent.extras != null) {
            initParam(intent.extras)
        }

        // Resolves the platform colorPrimary attribute of the current theme and applies it to the
        // navigation bar.
        var tintColor = getColorResCompat(android.R.attr.colorPrimary)
        BarUtils.setNavBarColor(window,tintColor)
    }

    /**
     * Repeats the same parameter lookup; the navigation bar tint is set only in the
     * single-argument overload.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        if (savedInstanceState != null) {
            initParam(savedInstanceState)
        } else if (intent != null && intent.extras != null) {
            initParam(intent.extras)
        }
    }

    /**
     * 查找组件
     */
    protected fun <T : View> findView(id: Int): T {
        // The cast to T is unchecked, so asking for the wrong view type only fails where the
        // result is used as T.
        return findViewById<View>(id) as T
    }

    override fun setContentView(layoutResID: Int) {
        // initData runs before initView, both right after the layout is attached, so lookups in
        // either hook find the content views.
        super.setContentView(layoutResID)
        initData()
        initView()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        initData()
        initView()
    }

    /**
     * 初始化变量
     */
    protected fun initParam(bundle: Bundle?) {

    }

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 快速提示
     */
    fun showToast(s: String) {
        // Posted through runOnUiThread so it may be called from background threads.
        runOnUiThread { Toast.makeText(this@BaseActivity, s, Toast.LENGTH_SHORT).show() }
    }
    fun showToast(message: Any) {
        showToast(message.toString())
    }

    /**
     * 快速跳转Activity
     */
    fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent()
        intent.setClass(this, clz)
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 快速跳转Activity
     */
    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onBackPressed() {
        // Back handling is redirected only after openDoubleExit was called.
        if (isDoubleExit) {
            exit()
        } else {
            super.onBackPressed()
        }

    }

    fun openDoubleExit() {
        isDoubleExit = true
    }

    private fun exit() {
        val mNowTime = System.currentTimeMillis()//获取本次按键时间
        // Example: presses at 5000 and 6500 ms are 1500 ms apart, so the second one exits. Presses
        // at 5000 and 8000 ms are too far apart, so the second only shows the hint again and
        // restarts the window.
        if (mNowTime - mPressedTime > 2000) {//比较两次按键时间差
            showToast("再按一次退出程序")
            mPressedTime = mNowTime
        } else {//退出程序
            // Ends the whole process with status 0 rather than only finishing this activity.
            System.exit(0)
        }
    }

    fun getColorFromText(colorText: String): Int {
        return Color.parseColor(colorText)
    }

    fun getColorFromResId(colorId: Int): Int {
        // Context.getColor exists from API 23 (M); older versions fall back to the Resources
        // method.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getColor(colorId)
        } else resources.getColor(colorId)
    }

    /**
     * 配置标题栏
     */
    fun configToolbar(toolbar: Toolbar, title: String = "") {
        // A blank title keeps whatever title the toolbar already has.
        if (!title.isBlank()) {
            toolbar.title = title
        }
        toolbar.visibility = View.VISIBLE
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button closes this activity, and the event is still passed to super afterwards.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    fun showErrorLog(any: Any) {
        // Logs at error level under a fixed tag.
        Log.e("--test", any.toString())
    }



}
