/*
 * Shows the comics being downloaded and runs their downloads. A DownloadEvent, handled on the main
 * thread, turns each ComicInfo into a DownloadingBean and adds it to downloadingBeanList. It then
 * submits a task to the IO pool that parses the comic if it has no images, downloads them and
 * merges them into an output file. Download callbacks change the bean in place, and a timer
 * started in onViewCreated submits copies of the list to the adapter each second. When a comic
 * finishes, its bean leaves the list on the main thread and ChangeBadgeEvent and DownloadedEvent
 * are posted.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.cy.cyrvadapter.recyclerview.VerticalRecyclerView

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.adapter.DownloadingAdapter
import site.zalnodor.xncomicdownloader.event.ChangeBadgeEvent
import site.zalnodor.xncomicdownloader.event.DownloadEvent
import site.zalnodor.xncomicdownloader.event.DownloadedEvent
import site.zalnodor.xncomicdownloader.strategy.ComicInfo
import site.zalnodor.xncomicdownloader.utils.ComicUtil

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Builds a row with zero images downloaded and a total taken from imgList as it is now, so an
 * unparsed comic starts with a total of 0 until parsing sets allCount.
 */
fun ComicInfo.toDownloadingBean() : DownloadingBean{
    return DownloadingBean(this.getComicName(),this.author,0,this.imgList.size)
}
class DownloadingFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment while
        // its view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_downloading, container, false)
    }

    private lateinit var rvDownloading: VerticalRecyclerView

    /**
     * Shared IO pool from ThreadUtils; each comic in a DownloadEvent becomes one task on it.
     */
    val pool = ThreadUtils.getIoPool()
    private val downloadingAdapter: DownloadingAdapter by lazy {
        DownloadingAdapter()
    }
    /**
     * Download callbacks change the beans held here in place.
     */
    val downloadingBeanList = mutableListOf<DownloadingBean>()
    private var timer: Timer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvDownloading = view.findViewById(R.id.rvDownloading)
        view.findViewById<Button>(R.id.btnTest)
        rvDownloading.apply {
            // With no animation and a zero change duration, the rows resubmitted each second show
            // no change animation.
            this.setAnimation(null)
            itemAnimator?.changeDuration = 0
            adapter = downloadingAdapter
        }
        // Refresh the list every second with copies so the adapter sees progress changes. The
        // copies are made on the main thread, where the list is added to and removed from.
        timer = Timer()
        // First run after 1000 ms, then every 1000 ms. TimerTask runs on the Timer's own thread,
        // hence the post to the UI thread.
        timer?.schedule(object : TimerTask(){
                override fun run() {
                    ThreadUtils.runOnUiThread {
                        downloadingAdapter.submitList(downloadingBeanList.map { it.copy() })
                    }
                }
        },1000,1000)
    }

    override fun onDestroyView() {
        // A view created again starts its own timer.
        timer?.cancel()
        super.onDestroyView()
    }


    /**
     * Parses one fixed comic page on a new thread, downloads it with logging callbacks and merges
     * the images once the download finishes.
     */
    private fun startTestDownload(view: View) {
        thread {
            val comicInfo = ComicUtil.startParseComicUrl("https://yandanshe.com/14429/")
            LogUtils.d(comicInfo)
            ComicUtil.startDownload(comicInfo) {
                onItemError { downloadMessage, e ->
                    LogUtils.e(e.message)
                }
                onProgress {
                    LogUtils.d(it.finishList + " 已下载完成")
                }
                onFinish {
                    LogUtils.d("下载成功")
                    ComicUtil.convertImg2File(comicInfo)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startDownload(downloadEvent: DownloadEvent) {
        val comicInfoList = downloadEvent.list
        // The badge grows by the number of comics in the event, and each finished comic lowers it
        // by one below.
        EventBus.getDefault().post(ChangeBadgeEvent(comicInfoList.size,0,"add"))

        // Runs on a pool thread for one parsed comic and its row: it logs every image URL, then
        // downloads.
        val downloadTaskCommend: (ComicInfo, DownloadingBean) -> Unit = { comicInfo, bean ->
            comicInfo.imgList.forEach {
                LogUtils.d(it.url)
            }
            ComicUtil.startDownload(comicInfo) {
                onProgress {
                    bean.flag = "下载中"
                    // Progress is the size of finishList so far, so 12 finished images out of 30
                    // show as 12 of 30.
                    bean.hasDownloadCount = it.finishList.size
                }
                onItemError { downloadMessage, e ->
                    LogUtils.e(downloadMessage.url+"异常 "+e.message)
                }
                onFinish {
                    // Failed images are logged to a file, and merging still goes ahead.
                    if(it.errorList.isNotEmpty()){
                        ComicUtil.outputErrorFileLog(comicInfo,it.errorList)
                    }
                    ThreadUtils.runOnUiThread {
                        bean.flag = "合并中"
                    }
                    // Merging runs on the pool thread between the two UI posts, so the row shows
                    // its merging state while the file is built.
                    val outputFile = ComicUtil.convertImg2File(comicInfo)
                    bean.outputFile = outputFile
                    ThreadUtils.runOnUiThread {
                        // The bean is removed only after outputFile is set, so the bean that
                        // DownloadedEvent carries has its file.
                        downloadingBeanList.remove(bean)
                    }
                    EventBus.getDefault().post(ChangeBadgeEvent(1,0,"reduce"))
                    EventBus.getDefault().post(DownloadedEvent(listOf(bean)))
                }
            }
        }

        comicInfoList.forEach { comicInfo ->
            val downloadingBean = comicInfo.toDownloadingBean()
            downloadingBeanList.add(downloadingBean)
            // A new list of copies, as the timer submits, shows the added item at once instead of
            // waiting for the next timer tick.
            downloadingAdapter.submitList(downloadingBeanList.map { it.copy() })

            pool.submit {
                // An empty imgList marks an unparsed comic. Parsing sets allCount, for example
                // from 0 to 30 images, and the parsed ComicInfo is the one downloaded.
                if (comicInfo.imgList.isEmpty()) {// 解析
                    downloadingBean.flag = "解析中"
                    val parseComicInfo = ComicUtil.startParseComicUrl(comicInfo.url)
                    downloadingBean.allCount = parseComicInfo.imgList.size
                    downloadTaskCommend(parseComicInfo, downloadingBean)
                }else {
                    downloadTaskCommend(comicInfo, downloadingBean)
                }
            }

        }
    }

    /**
     * The factory sets no arguments, so onCreate leaves param1 and param2 null.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment DownloadingFragment.
         */
        @JvmStatic
        fun newInstance() =
            DownloadingFragment().apply {

            }
    }
}
