/*
 * Shows a help screen of fixed question-and-answer pairs in a list where tapping a row opens or
 * closes its answer. The adapter is filled from `list` when the activity object is built, with one
 * layout model per entry in list order. `onCreate` sets the layout and configures the toolbar.
 * `initView` attaches the adapter to the list view and turns off its change animations. Because
 * `initView` looks views up by id, it only works after `setContentView` has run.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cy.cyrvadapter.recyclerview.VerticalRecyclerView
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.into
import com.brisano.adapter.core.ViewModel
import com.brisano.adapter.expandable.isExpanded
import com.brisano.adapter.expandable.setMultiExpandable
import com.brisano.adapter.expandable.toggleExpand

import android.widget.TextView

import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncomicdownloader.R

class DescActivity : BaseActivity() {
    val list = listOf(
        QaInfo("会有IOS版本吗？", "这个很抱歉，对于IOS开发，我没有太大的兴趣，且开发IOS必须要用Mac电脑，而且还不知道完成后是否能够成功上架苹果应用商店，所以以后是不会有IOS版本的，不过Mac电脑的用户可以使用PC版。"),
        QaInfo("会员有什么权益？", "会员目前能够使用全本下载,后续还会增加更多功能,欢迎提意见~"),
        QaInfo("某些漫画里有几张图片可能是死链(无法访问),软件会怎么处理？", "死链的话,软件也无法下载该图片,会自动跳过,同时将对应链接输出在同个图片文件夹里的txt文本文件中,方便查阅"),
        QaInfo("后续的开发计划？", "增加更多图源，优化下载逻辑，还有其他没想到的功能，欢迎各位提出"))
    private val mListAdapter = ListAdapter().also { adapter ->
        list.forEach {
            val model = LayoutViewModel<QaInfo>(R.layout.rv_item_qa)
            model.model = it
            model.onCreateViewHolder {
                onBindViewHolder {
                    // The entry is read back from the tag on the item view, so a recycled view
                    // always shows the entry it is now bound to; if the tag is missing or not a
                    // `ViewModel`, `info` is null and both texts become null.
                    val info = (itemView.getTag(com.brisano.adapter_core.R.id.adapter_item) as? ViewModel<*, *>)?.model as QaInfo?
                    itemView.findViewById<TextView>(R.id.tvAnswer).apply {
                        text = info?.content
                    }
                    itemView.findViewById<TextView>(R.id.tvQuestion).apply {
                        text = info?.title
                    }
                    itemView.findViewById<RemixIconTextView>(R.id.ritvArrow).apply {
                        // The expanded state of this adapter position picks both the arrow icon
                        // and whether the answer is shown; `GONE` also frees the answer's space,
                        // so a collapsed row is only as tall as its question.
                        if (adapter.isExpanded(adapterPosition)) {
                            setIconName("arrow-down-s-line")
                            itemView.findViewById<TextView>(R.id.tvAnswer).visibility = View.VISIBLE
                        } else {
                            setIconName("arrow-right-s-line")
                            itemView.findViewById<TextView>(R.id.tvAnswer).visibility = View.GONE
                        }
                    }
                }
                itemView.setOnClickListener {
                    // Flips the expanded state for this row, which the bind block above reads to
                    // show or hide the answer.
                    adapter.toggleExpand(adapterPosition)
                }
            }
            adapter.add(model)
        }
    }

    override fun initData() {

    }

    override fun initView() {
        mListAdapter.into(findViewById(R.id.rvQa))
        mListAdapter.setMultiExpandable(true)

        // 关闭条目动画
        (findViewById<VerticalRecyclerView>(R.id.rvQa).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        findViewById<VerticalRecyclerView>(R.id.rvQa).animation = null
        // With change animations off and a zero change duration, a toggled row redraws at once
        // instead of fading between states.
        findViewById<VerticalRecyclerView>(R.id.rvQa).itemAnimator?.changeDuration = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_desc)
        findViewById<Toolbar>(R.id.toolbar).title = "帮助说明"
        configToolbar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
    }
}
