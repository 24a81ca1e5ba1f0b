/*
 * Shows download tasks as RecyclerView rows. ListAdapter diffs each submitted list with
 * diffCallback. onCreateViewHolder inflates rv_item_downloading, and onBindViewHolder passes the
 * item at the position to bindData. bindData copies the bean into the row's views and keeps its
 * status and taskId on the holder. Rows are matched across lists by taskId and are rebound only
 * when the download count, status or flag differs, so a change to just the name, author or total
 * count does not reach the screen.
 */
package site.zalnodor.xncomicdownloader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.fragment.DownloadingBean

class DownloadingAdapter :
    ListAdapter<DownloadingBean, DownloadingAdapter.DownloadingViewHolder>(DownloadingAdapter.DownloadingViewHolder.diffCallback) {

    /**
     * Views are looked up once, when the holder is created, and reused for whichever bean is bound
     * to it after recycling.
     */
    class DownloadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvAction: RemixIconTextView = itemView.findViewById<RemixIconTextView>(R.id.tvAction).apply {
            setOnClickListener {
            }
        }
        val mTvAllCount = itemView.findViewById<TextView>(R.id.tvAllCount)
        val mTvDownloadCount = itemView.findViewById<TextView>(R.id.tvDownloadCount)
        val tvFlag = itemView.findViewById<TextView>(R.id.tvFlag)
        val mTvAuthor = itemView.findViewById<TextView>(R.id.tvAuthor)
        val mTvName = itemView.findViewById<TextView>(R.id.tvName)
        /**
         * Overwritten on every bind, so these always reflect the bean most recently bound to this
         * recycled holder.
         */
        var status = 0
        var taskId = ""

        fun bindData(bean: DownloadingBean) {

            status = bean.status
            taskId = bean.taskId
            tvFlag.text = bean.flag
            mTvName.text = bean.comicName
            mTvAuthor.text = bean.author
            // Counts are turned into strings first, because an Int passed to setText would be read
            // as a string resource id.
            mTvDownloadCount.text = bean.hasDownloadCount.toString()
            mTvAllCount.text = bean.allCount.toString()
            // Only status 1 shows the pause icon; every other value, including the default 0,
            // shows the play icon.
            if (bean.status==1){
                mTvAction.iconName = "pause-circle-line"
            }else{
                mTvAction.iconName = "play-circle-line"
            }
        }
        companion object{
            val diffCallback = object :DiffUtil.ItemCallback<DownloadingBean>(){
                override fun areItemsTheSame(
                    oldItem: DownloadingBean,
                    newItem: DownloadingBean
                ): Boolean {
                    // taskId is the row identity: a new bean with the same taskId is treated as
                    // the same row updated in place, not as a removal plus an insertion.
                    return oldItem.taskId == newItem.taskId
                }

                override fun areContentsTheSame(
                    oldItem: DownloadingBean,
                    newItem: DownloadingBean
                ): Boolean {
                    // Only these three fields decide whether an existing row is redrawn.
                    return oldItem.hasDownloadCount==newItem.hasDownloadCount&&oldItem.status == newItem.status&&oldItem.flag==newItem.flag
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadingViewHolder {
        return DownloadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_downloading, parent, false))
    }

    override fun onBindViewHolder(holder: DownloadingViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }
}
