/*
 * Shows the app's version history as a list that grows page by page from MyApi. Fetched items go
 * into arrayList, which is handed to a MultiTypeAdapter that draws each VersionInfo with
 * VersionHistoryViewDelegate. pageNo moves forward when a load-more starts and back when a request
 * fails or returns a code other than 200, so the counter only stays advanced on success. The
 * network callbacks call refreshLayout, which must be assigned in initView before any response
 * arrives.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.apkfuns.logutils.LogUtils
import com.cy.cyrvadapter.recyclerview.VerticalRecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout

import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.respModel.VersionInfo
import site.zalnodor.xncomicdownloader.R

class VersionHistoryActivity : BaseActivity() {
    lateinit var refreshLayout: RefreshLayout
    val adapter = MultiTypeAdapter()
    /**
     * Page numbers start at 1, and pageSize is sent with every request.
     */
    var pageNo = 1
    var pageSize = 10
    var arrayList = ArrayList<VersionInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_history)
        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE

        findViewById<Toolbar>(R.id.toolbar).title = "更新历史"
        configToolbar(findViewById<Toolbar>(R.id.toolbar))

        loadDataFromNetwork()
    }

    override fun initView() {
        adapter.register(VersionInfo::class.java, VersionHistoryViewDelegate())
        adapter.items = arrayList
        findViewById<VerticalRecyclerView>(R.id.rvContent).adapter = adapter

        refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // Pull-to-refresh is off, so only load-more at the bottom fetches data.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            pageNo++
            loadDataFromNetwork()
        }
    }

    override fun initData() {
    }

    private fun loadDataFromNetwork() {
        MyApi.getHistoryListData(pageNo, pageSize, {
            // Failure callback: end load-more as failed; the next load-more asks for the same page.
            pageNo--
            refreshLayout.finishLoadMore(false)
        }, {
            LogUtils.d(it)
            if (it.code == 200) {
                val pageModel = it.data
                val list = pageModel.list

                arrayList.addAll(list)
                adapter.notifyDataSetChanged()


                // Ends load-more after 1000 ms as a success, and marks no more data once the shown
                // items reach dataCount. For example, with dataCount 25 and pageSize 10, loading
                // stops after the third page because 25 >= 25.
                refreshLayout.finishLoadMore(1000, true, adapter.items.size >= pageModel.dataCount)

            } else {
                pageNo--
                refreshLayout.finishLoadMore(false)
            }
        })

    }
}
