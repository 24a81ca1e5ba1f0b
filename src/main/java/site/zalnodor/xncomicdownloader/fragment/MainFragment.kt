/*
 * Shows the parsed chapters of a comic as a multi-select grid, and lets the user download either
 * all of them or only the selected ones. The floating button opens a bottom dialog that holds
 * mydialogView. Its callback swaps both listData and the adapter's rows, and it retitles the
 * toolbar and shows or hides the selection and menu bars. The adapter keeps the selection as
 * positions that index into listData, so the two must stay in the same order. Downloads leave as a
 * DownloadEvent on EventBus, and an AddNewParseEvent feeds a URL into the dialog.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.ViewModel
import com.brisano.adapter.core.into
import com.brisano.adapter.selectable.clearSelection
import com.brisano.adapter.selectable.getSelectedCount
import com.brisano.adapter.selectable.getSelectedItems
import com.brisano.adapter.selectable.isSelected
import com.brisano.adapter.selectable.setMultiSelectable
import com.brisano.adapter.selectable.toggleSelection
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.PopTip
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import site.zalnodor.xandroidutil.view.FloatingActionBtnMenu
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.event.AddNewParseEvent
import site.zalnodor.xncomicdownloader.event.DownloadEvent
import site.zalnodor.xncomicdownloader.strategy.ComicInfo
import site.zalnodor.xncontrols.api.MyApi
import com.brisano.adapter_core.R as AdapterR
import site.zalnodor.xncontrols.R as ControlsR

class MainFragment : Fragment() {
    /**
     * Looked up in the current view on each access, so a view created again gets its own widgets;
     * null while there is no view.
     */
    private val mTvItemCount: TextView? get() = view?.findViewById<TextView>(R.id.tvItemCount)
    private val mCbSelectAll: CheckBox? get() = view?.findViewById<CheckBox>(R.id.cbSelectAll)

    private val mBtnDownloadAll: Button? get() = view?.findViewById<Button>(R.id.btn_download_all)
    private val mBtnDownloadSelect: Button? get() = view?.findViewById<Button>(R.id.btn_download_select)
    /**
     * Assigned in initView, which runs from onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ListAdapter

    /**
     * Holds the chapters in the same order as the adapter's view models; the selected positions
     * are used directly as indexes into this list.
     */
    val listData = arrayListOf<ComicInfo>()

    /**
     * Built on first use, by the floating button or by an AddNewParseEvent, and then reused for
     * every later opening of the dialog. The callback runs its work through runOnUiThread, so list
     * and view changes happen on the main thread whichever thread calls it.
     */
    val mydialogView by lazy {
        MyDialogView(activity) {
            ThreadUtils.runOnUiThread {
                // Both lists are emptied before refilling, so a new result replaces the old one
                // instead of appending to it, and the positions stay aligned.
                listData.clear()
                adapter.clear()
                listData.addAll(it)
                adapter.addAll(
                    createViewModelList(listData)
                )
                when (it.isNotEmpty()) {
                    true -> {
                        view?.findViewById<Toolbar>(R.id.toolbar)?.title =
                            "${listData.first().name} - 章节列表"
                        view?.findViewById<LinearLayout>(R.id.llSelect)?.visibility =
                            View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_menu)?.visibility =
                            View.VISIBLE
                    }

                    false -> {
                        // An empty result restores the app name as the title and hides the
                        // selection bar and the menu.
                        view?.findViewById<Toolbar>(R.id.toolbar)?.title =
                            AppUtils.getAppName()
                        view?.findViewById<LinearLayout>(R.id.llSelect)?.visibility =
                            View.INVISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_menu)?.visibility =
                            View.INVISIBLE
                        PopTip.show("似乎没成功获取到数据...")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; the subscription lives as long as the fragment, not
        // its view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        val toolbar = view.findViewById<Toolbar>(ControlsR.id.toolbar)
        (activity as AppCompatActivity).apply {
            toolbar.title = AppUtils.getAppName()
            setSupportActionBar(toolbar)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initNotice only starts an asynchronous request, and initView creates the adapter that
        // the selection controls use.
        initNotice()
        initFloatButton()
        initView()
    }

    private fun initView() {
        adapter = ListAdapter().apply {
            // FlexboxLayoutManager with ROW direction lays the chapter items out left to right and
            // wraps them onto new rows.
            setMultiSelectable(true)
            into(
                requireView().findViewById<RecyclerView>(R.id.rv_list),
                FlexboxLayoutManager(activity).apply { flexDirection = FlexDirection.ROW }
            )
        }

        // Checking selects every position that is not yet selected, and unchecking clears them
        // all. For example, with 5 items and 2 already selected, only the other 3 are toggled,
        // giving a count of 5.
        mCbSelectAll?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // 循环选中所有的点
                for (i in 0..adapter.dataList.size - 1) {
                    if (!adapter.isSelected(i)) {
                        adapter.toggleSelection(i)
                    }
                }
            } else {
                adapter.clearSelection()
            }
            refreshSelectData()
        }

        mBtnDownloadSelect?.setOnClickListener {
            // Selected positions are mapped into listData by index, which relies on the adapter
            // and listData sharing one order.
            val selectedItems = adapter.getSelectedItems()
            val collect = selectedItems.map {
                listData[it]
            }
            startDownloadList(collect)

        }

        mBtnDownloadAll?.setOnClickListener {
            // Passes listData itself rather than a copy; it is the same instance that the dialog
            // callback later clears and refills.
            startDownloadList(listData)
        }
    }

    private fun startDownloadList(list: List<ComicInfo>) {
        // The fragment downloads nothing itself; the DownloadEvent is handled by whatever
        // subscribes to it.
        PopTip.show("开始下载")
        EventBus.getDefault().post(DownloadEvent(list))
    }

    private fun initNotice() {
        // The first lambda handles a network failure. The notice appears only when the response
        // code is 200 and data is not null.
        MyApi.getAppNotice(
            {
                ToastUtils.showShort("网络错误,获取公告失败!")
            },
            { resp ->
                if (resp.code == 200) {
                    resp.data?.let { data ->
                        val content = data.mdContent.replace("\n", "")
                        // view may be null if the response arrives after the view is destroyed;
                        // every update is then skipped.
                        view?.findViewById<TextView>(R.id.tvNotice)?.text = content
                        view?.findViewById<ConstraintLayout>(R.id.clNotice)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tvNotice)?.requestFocus()

                        view?.findViewById<TextView>(R.id.tvNotice)?.setOnClickListener {
                            MessageDialog.show(data.title, data.mdContent, "确定").setOkButton {dialog, v->
                                view?.findViewById<TextView>(R.id.tvNotice)?.requestFocus()
                                return@setOkButton false
                            }
                        }

                    }
                }
            }
        )
    }
    fun showNotice(){
        view?.findViewById<TextView>(R.id.tvNotice)?.requestFocus()
    }
    private fun initFloatButton() {
        // initFloatButton is called from onViewCreated, so view is set here; the null check only
        // covers a layout without fabBtnMenu.
        val mFabBtnMenu = view?.findViewById<FloatingActionBtnMenu>(R.id.fabBtnMenu)
        if (mFabBtnMenu != null) {
            mFabBtnMenu.setMainBtnClickListener {
                BottomDialog.show("输入漫画地址", "单话模式免费使用\n全本模式需要开通会员才能使用", mydialogView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. A null url is passed on as an empty string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTextForQrScan(event: AddNewParseEvent) {
        val url = event.url
        mydialogView.setUrl(url ?: "")

    }

    private fun refreshSelectData() {
        val size = adapter.getSelectedCount()
        // Called after select-all changes and after each item click, so the count follows the
        // adapter's current selection.
        mTvItemCount?.text = "已选择 ${size} 项"
    }

    /**
     * Each ComicInfo becomes a view model using item_rv, and the selection decides which border
     * drawable each item gets.
     */
    internal fun createViewModelList(comicInfoList: List<ComicInfo>): List<LayoutViewModel<ComicInfo>> {
        return comicInfoList.map { info ->
            LayoutViewModel<ComicInfo>(R.layout.item_rv).apply {
                model = info
                onCreateViewHolder {
                    onBindViewHolder {
                        // The adapter and the bound view model are read from the item view's tags
                        // instead of the captured info, so a recycled holder shows whichever item
                        // is currently bound to it.
                        val rcAdapter = itemView.getTag(AdapterR.id.adapter) as? ListAdapter
                        val chapterInfo =
                            (itemView.getTag(AdapterR.id.adapter_item) as? ViewModel<*, *>)?.model as? ComicInfo
                        chapterInfo?.let {
                            itemView.findViewById<TextView>(R.id.tvGoodName).text = it.chapter

                            // The background is chosen by absoluteAdapterPosition, the same
                            // position space used by toggleSelection and isSelected.
                            if(rcAdapter?.isSelected(absoluteAdapterPosition)==true){
                                itemView.findViewById<LinearLayout>(R.id.clRoot).setBackgroundResource(R.drawable.shape_border_check)
                            } else {
                                itemView.findViewById<LinearLayout>(R.id.clRoot).setBackgroundResource(R.drawable.shape_border_normal)
                            }
                        }
                    }
                    // 点击切换选中状态
                    itemView.setOnClickListener {
                        // A click toggles this position and refreshes the count text; it does not
                        // change the select-all checkbox.
                        val rcAdapter = itemView.getTag(AdapterR.id.adapter) as? ListAdapter
                        rcAdapter?.toggleSelection(absoluteAdapterPosition)
                        refreshSelectData()
                    }

                }

            }
        }
    }


}
