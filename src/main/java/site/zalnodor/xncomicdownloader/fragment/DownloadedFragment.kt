/*
 * Shows downloaded comics in a vertical list. When the view is created it loads the saved LitePal
 * rows, and it appends each batch that a DownloadedEvent delivers, saving those items as rows too.
 * After a confirmation, a floating button clears every row and empties the list. Each change posts
 * a ChangeBadgeEvent with the number of items added or removed. The adapter is built in
 * onViewCreated, so any code that touches it needs the view to have been created first.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.cy.cyrvadapter.adapter.RVAdapter
import com.cy.cyrvadapter.recyclerview.VerticalRecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kongzue.dialogx.dialogs.MessageDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import site.zalnodor.xandroidutil.util.XActivityUtil
import site.zalnodor.xandroidutil.util.toUnitString
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.common.getFileIcon
import site.zalnodor.xncomicdownloader.event.ChangeBadgeEvent
import site.zalnodor.xncomicdownloader.event.DownloadedEvent

class DownloadedFragment : Fragment() {

    /**
     * Assigned in onViewCreated; the delete handler, readDbData and updateData all assume it is
     * already set.
     */
    lateinit var adapter: RVAdapter<DownloadingBean>
    lateinit var rvDownloading: VerticalRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps updateData subscribed for the
        // whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_downloaded, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvDownloading = view.findViewById(R.id.rvDownloaded)

        // Total and free bytes of the external storage filesystem, formatted by toUnitString;
        // tvUseSize receives the free figure.
        val allSize = toUnitString(FileUtils.getFsTotalSize(PathUtils.getExternalStoragePath()))
        val availableSize =
            toUnitString(FileUtils.getFsAvailableSize(PathUtils.getExternalStoragePath()))

        requireView().findViewById<TextView>(R.id.tvAllSize).text = allSize
        requireView().findViewById<TextView>(R.id.tvUseSize).text = availableSize

        // The handler reads adapter only when it is clicked, so it can be wired before the adapter
        // is assigned below.
        requireView().findViewById<FloatingActionButton>(R.id.btnDelete).setOnClickListener {
            MessageDialog.show("提示", "你将删除此列表数据(不会删除本地文件),是否删除?", "确认", "取消")
                .setOkButton { dialog, v ->
                    val size = adapter.list_bean.size
                    // The condition id >= 0 matches every stored row, so the whole table is
                    // emptied while files on disk stay.
                    LitePal.deleteAll(DownloadingDbBean::class.java, "id >= ?", "0")
                    adapter.clear()
                    ToastUtils.showShort("已成功删除${size}条数据")
                    EventBus.getDefault().post(ChangeBadgeEvent(size, 1, "reduce"))
                    false
                }
        }

        adapter = object :
            RVAdapter<DownloadingBean>(arrayListOf()) {

            override fun getItemLayoutID(position: Int, itemBean: DownloadingBean?): Int =
                R.layout.rv_item_downloaded

            override fun onItemClick(position: Int, itemBean: DownloadingBean?) {
                XActivityUtil.openFile(itemBean?.outputFile)
            }

            @SuppressLint("SetTextI18n")
            override fun bindDataToView(
                viewHolder: RVViewHolder?,
                position: Int,
                itemBean: DownloadingBean?,
                isSelected: Boolean
            ) {
                viewHolder?.setText(R.id.tvAuthor, itemBean?.run {
                    author
                } ?: "")
                val file = itemBean?.outputFile
                // A null or missing file still shows its name and extension icon, but the date
                // slot becomes a rose-coloured notice that the file is missing, and the size is
                // hidden.
                if (file == null || !file.exists()) {
                    viewHolder?.setText(R.id.tvFileName, file?.name ?: "")
                    viewHolder?.setImageResource(
                        R.id.ivFile,
                        (file?.extension ?: "").getFileIcon()
                    )
                    viewHolder?.setText(R.id.tvDate, "文件不存在")
                    viewHolder?.setTextColor(
                        R.id.tvDate,
                        ColorUtils.getColor(R.color.color_rose)
                    )
                    viewHolder?.setInVisible(R.id.tvFileSize)
                } else {
                    viewHolder?.setText(R.id.tvFileName, file.name)
                    viewHolder?.setImageResource(R.id.ivFile, file.extension.getFileIcon())
                    viewHolder?.setText(
                        R.id.tvDate, file.lastModified().toDateString()
                    )
                    viewHolder?.setText(R.id.tvFileSize, toUnitString(file.length()) ?: "")
                }
            }
        }
        rvDownloading.adapter = adapter

        readDbData()
    }

    private fun readDbData() {
        // The query runs asynchronously; rows are mapped to DownloadingBean, added to the list on
        // the UI thread, and the badge grows by the number loaded.
        val list = LitePal.findAllAsync(DownloadingDbBean::class.java)
        list.listen {
            val dataList = it.map { dbBean -> dbBean.toDownloadingBean() }
            ThreadUtils.runOnUiThread {
                adapter.addAll(dataList)
            }
            EventBus.getDefault().post(ChangeBadgeEvent(dataList.size, 1, "add"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateData(downloadedEvent: DownloadedEvent) {
        val data = downloadedEvent.data
        // Items appear in the list at once, then each is saved by its own asynchronous insert, so
        // the list can hold items whose save has not finished.
        adapter.addAll(data)
        //存储入库
        data.forEach {
            it.toDbBean().saveAsync().listen {
                LogUtils.d("入库 $it")
            }
        }
        // The badge grows by the batch size without waiting for the saves.
        EventBus.getDefault().post(ChangeBadgeEvent(data.size, 1, "add"))
    }

    companion object {
        fun newInstance() = DownloadedFragment()
    }


}
