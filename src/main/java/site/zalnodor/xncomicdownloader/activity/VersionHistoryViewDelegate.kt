/*
 * Binds one VersionInfo into a row of the version history list. onCreateViewHolder inflates
 * item_version_history for each new holder, and ViewHolder looks up its three text views up front.
 * That way onBindViewHolder only assigns text when rows are reused.
 */
package site.zalnodor.xncomicdownloader.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate

import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncontrols.api.respModel.VersionInfo

/**
 * 版本更新历史 的 rv 的 adapter
 */
class VersionHistoryViewDelegate :
    ItemViewDelegate<VersionInfo, VersionHistoryViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VersionInfo) {
        holder.tvVersionName.text = item.appVersionName
        // Keeps only the text before the first space of createTime, so a value "A B" becomes "A".
        // A value with no space is shown whole.
        holder.tvDate.text = item.createTime.substringBefore(" ")
        holder.tvContent.text = item.updateMessage
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVersionName: TextView = itemView.findViewById(R.id.tvVersionName)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    }
}
