/*
 * Hosts five fragments in a ViewPager2 tied to a bottom navigation bar, and keeps the two in step
 * through the currentSelectIndex LiveData. Page swipes, menu taps and PageChangeEvent all write
 * that index, and its observer moves both views. The activity is registered with EventBus between
 * onCreate and onDestroy, and there it handles version-check, page-change and badge-count events.
 * The downloading badge count also drives a system notification. Startup requests storage
 * permission, may show a usage tip, checks VIP status and schedules an update check 1.5 seconds
 * later.
 */
package site.zalnodor.xncomicdownloader.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.apkfuns.logutils.LogUtils
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kongzue.dialogx.dialogs.MessageDialog
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.adapter.FragmentAdapter
import site.zalnodor.xncomicdownloader.bean.MyBadgeData
import site.zalnodor.xncomicdownloader.common.CustomUpdateParser
import site.zalnodor.xncomicdownloader.event.ChangeBadgeEvent
import site.zalnodor.xncomicdownloader.event.CheckVersionEvent
import site.zalnodor.xncomicdownloader.event.PageChangeEvent
import site.zalnodor.xncomicdownloader.fragment.ComicSourceFragment
import site.zalnodor.xncomicdownloader.fragment.DownloadedFragment
import site.zalnodor.xncomicdownloader.fragment.DownloadingFragment
import site.zalnodor.xncomicdownloader.fragment.MainFragment
import site.zalnodor.xncomicdownloader.fragment.MineFragment
import site.zalnodor.xncontrols.api.UrlConstant
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.utils.UserUtils

class MainActivity : BaseActivity() {

    /**
     * Page order must match the bottom menu item order, because one index selects both
     * menuIds[index] and pager position index.
     */
    private val fragmentList by lazy {
        listOf<Fragment>(
            MainFragment(),
            DownloadingFragment.newInstance(),
            DownloadedFragment.newInstance(),
            ComicSourceFragment.newInstance(),
            MineFragment.newInstance()
        )
    }

    /**
     * Item ids of the bottom menu in menu order. Because the list is lazy, it is first read only
     * after setContentView, when bottomNav exists.
     */
    val menuIds by lazy {
        findViewById<BottomNavigationView>(R.id.bottomNav).menu.children.map { it.itemId }.toList()
    }
    /**
     * The one selected-tab index that both views follow; it starts at 0.
     */
    val currentSelectIndex = MutableLiveData<Int>(0)
    val badgeDataList by lazy {
        // Index 0 is the downloading badge and index 1 the downloaded badge.
        // ChangeBadgeEvent.index uses the same numbering.
        listOf(R.id.menuDownloading, R.id.menuDownloaded).mapIndexed { i, itemId ->
            val badge = findViewById<BottomNavigationView>(R.id.bottomNav).getOrCreateBadge(itemId)
            if (i == 1) {
                badge.setBackgroundColor(ColorUtils.getColor(R.color.colorPrimary))
            }
            // The badge's count starts at zero, and changeBadgeData keeps it in data.
            MyBadgeData(0, badge)
        }
    }


    override fun initView() {
        findViewById<ViewPager2>(R.id.vpContent).adapter = FragmentAdapter(supportFragmentManager, lifecycle, fragmentList)
        // A limit equal to the page count keeps all five pages created rather than rebuilding them
        // on each swipe.
        findViewById<ViewPager2>(R.id.vpContent).offscreenPageLimit = fragmentList.size
        findViewById<ViewPager2>(R.id.vpContent).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // 只在下标变化时更新,避免重复触发页面切换
                if (position != currentSelectIndex.value) {
                    currentSelectIndex.postValue(position)
                }
            }
        })
        // A tap only posts the new index. The observer then moves the pager, and returning true
        // lets the bar mark the tapped item selected.
        findViewById<BottomNavigationView>(R.id.bottomNav).setOnItemSelectedListener {
            val index = menuIds.indexOf(it.itemId)
            if (index != currentSelectIndex.value) {
                currentSelectIndex.postValue(index)
            }
            true
        }
        // Setting selectedItemId and currentItem here calls back into both listeners with the
        // value already stored, so they post nothing and the loop ends. For example, a tap on the
        // third item posts 2, the pager moves to page 2, and onPageSelected(2) then matches and
        // stops.
        currentSelectIndex.observe(this, Observer {
            findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = menuIds[it]
            findViewById<ViewPager2>(R.id.vpContent).currentItem = it
        })
        // This goes through the item listener, which posts only if the item's index differs from
        // the current value, initially 0.
        findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menuHome
        // Calls the subscriber directly, not through EventBus, once the 1500 ms delay has passed.
        findViewById<BottomNavigationView>(R.id.bottomNav).postDelayed({ checkVersion(CheckVersionEvent()) }, 1500)
        checkVip()
    }

    /**
     * The "show_use_tip" preference defaults to true. Pressing the second button ("不再提示") stores
     * false, so later launches skip the dialog.
     */
    private fun showTipDialog() {
        val instance = SPUtils.getInstance()
        val showTip = instance.getBoolean("show_use_tip", true)
        if (showTip) {
            MessageDialog(
                "使用须知",
                "1.软件需要使用登录云帆账号才可使用,普通用户只能使用单话下载,会员可使用全本下载功能\n\n2.目前图源还比较少,若没有你想要的图源联系我(可在关于软件里找到Q号和QQ群)",
                "确定",
                "不再提示"
            ).setCancelButton { dialog, v ->
                instance.put("show_use_tip",false)
                false
            }
                .show()
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with no handling of grant or denial.
     */
    private fun initPermission() {
        AndPermission.with(this)
            .runtime()
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .start()
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before events can arrive, because the subscribers read views
        // through findViewById and the lazy view lists.
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        initPermission()
        openDoubleExit()
        showTipDialog()
    }

    /**
     * 检测vip
     */
    private fun checkVip() {
        UserUtils.checkAndUpdateVip()
        // The callback sets the statistics user id each time it fires. With no current user, the
        // null id becomes the string "null".
        XnGlobalData.userInfo.addCallBack {
            val currentUserInfo = UserUtils.getCurrentUserInfo()
            StatService.setUserId(this, currentUserInfo?.id.toString()) // 百度统计,设置用户ID
        }
    }

    /**
     * 检测更新事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkVersion(event: CheckVersionEvent) {
        val versionCode = AppUtils.getAppVersionCode()
        // The installed version code is sent as the versionCode query parameter. MyApplication
        // sets update requests to GET.
        val url = UrlConstant.CHECK_VERSION + "?versionCode=" + versionCode
        LogUtils.d("检测更新url $url")
        XUpdate.newBuild(this)
            .updateUrl(url)
            .updateChecker(object : DefaultUpdateChecker() {
                // This also runs for the check scheduled at startup, so an up-to-date install
                // shows this toast on each launch.
                override fun noNewVersion(throwable: Throwable?) {
                    showToast("当前已是最新版本!")
                }
            })
            .updateParser(CustomUpdateParser(this))
            .update()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePageData(event: PageChangeEvent) {
        val index = event.index
        // The observer moves both views. The index must lie within the menu's range.
        currentSelectIndex.postValue(index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeBadgeData(event: ChangeBadgeEvent) {
        val count = event.count
        val index = event.index
        // "add" raises the count and any other op lowers it. Below zero, the count is held at 0.
        // For example, a count of 2 lowered by 5 gives -3, which is stored as 0.
        val data = if (event.op == "add") {
            badgeDataList[index].data + count
        } else {
            badgeDataList[index].data - count
        }
        val allCount = if (data < 0) 0 else data
        badgeDataList[index].data = allCount
        // Only the downloading badge (index 0) updates the notification.
        if (index == 0) {
            showNotification(allCount)
        }
    }

    private fun showNotification(allCount: Int) {
        val mainIntent = Intent(this, MainActivity::class.java)
        // Android 12 and later need the mutability given; FLAG_IMMUTABLE exists from API 23.
        val pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val systemService = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // A count of 0 or less shows the finished text. Otherwise the text states the remaining
        // number of chapters.
        val notification = if (allCount <= 0) {
            NotificationCompat.Builder(this, "1").setSmallIcon(R.drawable.xncomic)
                .setContentTitle(AppUtils.getAppName() + "下载进度")
                .setContentText("漫画下载任务已完成")
                .setContentIntent(pendingIntent)
                .setChannelId("downloadProgress").build()
        } else {
            NotificationCompat.Builder(this, "1").setSmallIcon(R.drawable.xncomic)
                .setContentTitle(AppUtils.getAppName() + "下载进度")
                .setContentText("剩余" + allCount + "话漫画在下载")
                .setContentIntent(pendingIntent)
                .setChannelId("downloadProgress").build()

        }
        // From Android 8 on, a notification whose channel does not exist is not shown. So the
        // channel is created before notify, and creating it again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "downloadProgress",
                "foregroundName", NotificationManager.IMPORTANCE_LOW)
            systemService.createNotificationChannel(channel)
        }
        // The fixed id 1 makes each call replace the previous progress notification.
        systemService.notify(1, notification)
    }

    override fun onDestroy() {
        // This matches the register call in onCreate, so the bus holds no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
