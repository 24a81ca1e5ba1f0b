/*
 * Turns each MoreAppInfo into a row from item_more_app for a MultiTypeAdapter. onCreateViewHolder
 * inflates the row, and its ViewHolder finds the child views once. onBindViewHolder then fills
 * them with the item's logo, name, description, free or paid tag and new marker, and makes the row
 * open the item's blogUrl.
 */
package site.zalnodor.xncontrols.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.blankj.utilcode.util.ColorUtils
import com.drakeet.multitype.ItemViewDelegate
import java.util.Date
import org.apache.commons.lang3.time.DateUtils
import site.zalnodor.xandroidutil.util.XAndroidMethod
import site.zalnodor.xandroidutil.view.SlantedTextView
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.respModel.MoreAppInfo

class MoreAppMenuViewDelegate :
    ItemViewDelegate<MoreAppInfo, MoreAppMenuViewDelegate.ViewHolder>() {


    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MoreAppInfo) {
        // Set on every bind, so a reused row opens the URL of the item it now shows.
        holder.itemView.setOnClickListener {
            XAndroidMethod.openUrlByBrower(item.blogUrl)
        }
        with(holder.ivIcon) {
            load(item.logo) {}
        }

        holder.tvDesc.text = item.shortDesc

        holder.tvAppName.text = item.name

        // Only the exact string "1" counts as free; any other value gets the paid tag.
        if (item.free == "1") {
            holder.tvTag.text = "免费"
            holder.tvTag.setSlantedBackgroundColor(ColorUtils.getColor(R.color.Green))
        } else {
            holder.tvTag.text = "付费"
            holder.tvTag.setSlantedBackgroundColor(ColorUtils.getColor(R.color.Orange))
        }

        // 创建时间在7天内的应用显示"新"标记
        val createTimeDate =
            DateUtils.parseDate(
                item.createTime,
                "yyyy-MM-dd HH:mm:ss"
            )
        // An app created 3 days ago gives a time 4 days ahead, so the marker shows; one created 8
        // days ago gives a time a day past, so it is hidden. parseDate throws if createTime does
        // not match the pattern.
        val isNew =
            DateUtils.addDays(createTimeDate, 7).after(Date())
        holder.tvNew.visibility = if (isNew) View.VISIBLE else View.GONE


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAppName: TextView = itemView.findViewById(R.id.tvAppName)
        val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

        val tvTag: SlantedTextView = itemView.findViewById(R.id.tvTag)
        val tvNew: TextView = itemView.findViewById(R.id.tvNew)
    }

}
