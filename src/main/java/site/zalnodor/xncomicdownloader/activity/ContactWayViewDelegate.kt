/*
 * Turns ContactWay items into list rows for the MultiType adapter. onCreateViewHolder inflates
 * item_contact and keeps its text and icon views. onBindViewHolder sets the icon and text, then
 * attaches a click listener that branches on the same type code as the icon choice. Types 0 and 3
 * open the text as an https URL, 2 opens an email chooser, 1 opens a QQ chat, and any other code
 * runs the item's lambda if it has one.
 */
package site.zalnodor.xncomicdownloader.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.ItemViewDelegate
import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncomicdownloader.R

class ContactWayViewDelegate : ItemViewDelegate<ContactWay, ContactWayViewDelegate.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, item: ContactWay) {
        // Icon names are Remix icon names read by RemixIconTextView; codes outside 0–3 get an
        // empty name.
        holder.iv.iconName =
            when(item.type){
                1-> "qq-fill"
                2-> "mail-fill"
                3->"github-fill"
                0 ->"article-fill"
                else -> ""
            }
        holder.textView.text = item.desc
        holder.itemView.setOnClickListener {

            when(item.type){
                //默认打开连接,github也是链接
                0, 3-> ActivityUtils.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .apply { data = Uri.parse("https://${item.desc}") }
                )
                //邮箱
                2->{
                    ActivityUtils.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).apply {
                                type = "plain/text"
                                // EXTRA_EMAIL takes an array of recipients, so the single address
                                // is wrapped in a one-element array.
                                putExtra(Intent.EXTRA_EMAIL, arrayOf(item.desc))
                            },
                        ""
                    ))
                }
                1->{
                    joinQQ(item.desc)
                }
                //其他类型执行自定义操作
                else-> item.lab?.invoke()
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false)
        return ViewHolder(view)
    }

    private fun joinQQ(qqNum: String) {
        try {
            // Builds a QQ chat deep link that passes the number as uin.
            val uri= "mqqwpa://im/chat?chat_type=wpa&uin=" +qqNum
            ActivityUtils.getTopActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: Exception) {
            ToastUtils.showShort("请检查是否安装QQ")
        }

    }


    /**
     * The views are found once for each holder, not again on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById<TextView>(R.id.tvDesc)
        val iv: RemixIconTextView = itemView.findViewById<RemixIconTextView>(R.id.ivIcon)
    }
}
