/*
 * Hosts a paged screen whose pages are selected either by swiping the pager or by tapping the
 * bottom navigation, with both kept in step through one shared LiveData index. The observer on
 * that index moves both widgets and sets the floating button's icon and visibility for the page.
 * Badge counts on the navigation items arrive as EventBus events, so the activity registers in
 * onCreate and unregisters in onDestroy. Leaving through the toolbar home button or the back key
 * first asks for confirmation in a dialog.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kongzue.dialogx.dialogs.MessageDialog
import java.util.concurrent.ExecutorService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.common.animationSlideUpFadeIn
import site.zalnodor.xncomicdownloader.common.animationSlideUpFadeOut

class FlashDownloadActivity : BaseActivity() {

    val pool: ExecutorService = ThreadUtils.getIoPool(3)

    private val mTvTip: TextView by lazy { findViewById(R.id.tvTip) }

    private val mVpContent: ViewPager2 by lazy { findViewById(R.id.vp_content) }

    private val mBottomNav: BottomNavigationView by lazy { findViewById(R.id.bottom_nav) }

    private val mBtnAdd: FloatingActionButton by lazy { findViewById(R.id.btn_add) }

    // Selected page index, kept in sync between the pager and the bottom navigation
    val currentSelectIndex = MutableLiveData(0)

    /**
     * Menu item ids in menu order; a position in this list is used directly as the pager page
     * index, so menu order and page order must agree.
     */
    val menuIds by lazy {
        mBottomNav.menu.children.map { it.itemId }.toList()
    }

    // One badge per bottom navigation item, coloured by its position
    val badgeList by lazy {
        // Badges are built in menuIds order, so badgeList[i] belongs to the i-th item; a fifth or
        // later item falls to the else branch and gets the same rose colour as index 1.
        menuIds.mapIndexed { index, menuId ->
            mBottomNav.getOrCreateBadge(menuId).apply {
                number = 0
                setBackgroundColor(
                    ColorUtils.getColor(
                        when (index) {
                            0 -> R.color.gray_400
                            1 -> R.color.color_rose
                            2 -> R.color.Orange
                            3 -> R.color.Green
                            else -> R.color.color_rose
                        }
                    )
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash_download)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        configToolbar(toolbar, "狂下模式")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            MessageDialog.show(
                "提示",
                "退出?",
                "确定退出"
            ).setOkButton { baseDialog, v ->
                finish()
                false
            }.setCancelButton("取消") { baseDialog, v -> false }

            // Returning true consumes the home click, so the activity finishes only from the
            // dialog's confirm callback.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initView() {

        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        mVpContent.offscreenPageLimit = 5
        mVpContent.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Both widgets feed back into each other through the observer below; this equality
                // check stops a page change from posting the same index again.
                if (position != currentSelectIndex.value) {
                    currentSelectIndex.postValue(position)
                }
            }
        })
        mBottomNav.setOnItemSelectedListener { menuItem ->
            val index = menuIds.indexOf(menuItem.itemId)
            if (index != currentSelectIndex.value) {
                currentSelectIndex.postValue(index)
            }
            true
        }
        // Single place that applies the index. For example, swiping to page 2 posts 2, the
        // navigation selects its third item, whose listener sees an unchanged index and posts
        // nothing, and the button fades out.
        currentSelectIndex.observe(this) {
            mBottomNav.selectedItemId = menuIds[it]
            mVpContent.currentItem = it
            LogUtils.d("当前选择 $it")
            // Page 0 shows the add icon, pages 1 and 4 show the export icon, and every other page
            // hides the button.
            when (it) {
                0 -> {
                    mBtnAdd.setImageResource(R.drawable.add)
                    mBtnAdd.animationSlideUpFadeIn()
                }

                1, 4 -> {
                    mBtnAdd.setImageResource(R.drawable.ic_export)
                    mBtnAdd.animationSlideUpFadeIn()
                }

                else -> {
                    mBtnAdd.animationSlideUpFadeOut()
                }
            }
        }
        // Reading size forces the lazy badge list to be built, so badges exist before the first
        // event arrives.
        badgeList.size
        mBtnAdd.setOnClickListener {
            when (currentSelectIndex.value) {
                0 -> {

                }
            }
        }
    }

    override fun initData() {


    }

    private fun openThread() {
        pool.submit {
            while (true) {
            }
        }
        pool.submit {

        }
        pool.submit {

        }
    }

    /**
     * Runs on the main thread because it changes a view; the event destructures into an item
     * index, which must lie within badgeList, and a count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeBadgeData(event: FlashChangeBadgeEvent) {
        val (index, num) = event
        badgeList[index].number = num
    }

    override fun onBackPressed() {
        // The system back handling runs only from the confirm callback, so a dismissed dialog
        // leaves the activity open.
        MessageDialog.show(
            "提示",
            "退出后,当前页面未完成的下载任务都会停止,确定要退出?",
            "确定"
        ).setOkButton { baseDialog, v ->
            super.onBackPressed()
            false
        }.setCancelButton("取消") { baseDialog, v -> false }
    }

}
