/*
 * Shows a paged list of MoreAppInfo entries in a RecyclerView, filtered by a type chosen in a
 * spinner. Choosing a spinner item resets pageNo to 1, empties list and calls loadData. Each
 * load-more event raises pageNo first and then calls loadData. loadData requests that page from
 * MyApi, appends the results to list, tells the refresh layout whether more pages remain, and
 * undoes the pageNo increase when the request fails. initView must run before any load, because
 * loadData's callbacks use refreshLayout.
 */
package site.zalnodor.xncontrols.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apkfuns.logutils.LogUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.respModel.MoreAppInfo

class MoreActivity : AppCompatActivity() {

    /**
     * Assigned in initView; loadData's callbacks end each load-more through it.
     */
    lateinit var refreshLayout: RefreshLayout


    private val mSpAppType by lazy { findViewById<Spinner>(R.id.spAppType) }
    val rvAdapter = MultiTypeAdapter()

    /**
     * The page to request next; it is raised before each load-more and lowered again when that
     * load fails, so a retry asks for the same page.
     */
    var pageNo = 1
    var pageSize = 7
    var type: String = ""

    /**
     * The rows shown by rvAdapter; clearing it or adding pages to it is always followed by
     * notifyDataSetChanged.
     */
    val list = arrayListOf<MoreAppInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)


        rvAdapter.register(MoreAppInfo::class.java, MoreAppMenuViewDelegate())

        findViewById<RecyclerView>(R.id.rvMoreApp).apply {
            layoutManager = LinearLayoutManager(this@MoreActivity)
            adapter = rvAdapter
            rvAdapter.items = list
        }

        initView()

    }

    fun initView() {
        refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // 不需要刷新功能
        refreshLayout.setEnableRefresh(false)

        // 加载更多
        refreshLayout.setOnLoadMoreListener {
            ++pageNo
            loadData()
        }

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.more_app_types,
            android.R.layout.simple_spinner_item
        )

        //为这个适配器设置下拉列表下拉时的菜单样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        //将适配器添加到下拉列表上
        mSpAppType.adapter = adapter

        // 设置初始值
        mSpAppType.setSelection(0)

        // 监听选择事件，切换类型后从第一页重新加载
        mSpAppType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position 0 sends an empty type, and any other position sends its index as text,
                // so position 2 gives "2".
                this@MoreActivity.type = if (position == 0) "" else position.toString()
                this@MoreActivity.pageNo = 1
                list.clear()
                rvAdapter.notifyDataSetChanged()
                loadData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

    }

    private fun loadData() {
        MyApi.getMoreAppInfo(pageNo = pageNo, pageSize = pageSize, type = type,
            error = {
                // The next load-more asks for the failed page again.
                pageNo--
                refreshLayout.finishLoadMore(false)
            },
            callback = {
                LogUtils.d(it)
                when (it.code) {
                    200 -> {
                        val pageList = it.data.list
                        list.addAll(pageList)

                        rvAdapter.notifyDataSetChanged()
                        // The third argument signals that no data remains once the shown items
                        // reach dataCount: with dataCount 15 and pageSize 7, the pages bring the
                        // count to 7, 14, then 15, so the third page ends loading.
                        refreshLayout.finishLoadMore(
                            1000,
                            true,
                            rvAdapter.items.size >= it.data.dataCount
                        )
                    }

                    else -> {
                        pageNo--
                        refreshLayout.finishLoadMore(false)
                    }
                }
            }
        )

    }

}
