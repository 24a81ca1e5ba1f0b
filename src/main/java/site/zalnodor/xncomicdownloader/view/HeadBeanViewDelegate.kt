/*
 * Builds the header row in code rather than from a layout file: an XnUserHeadTopBar that fills the
 * width, wraps its height, takes its colours from the theme and has 16dp padding. Binding does
 * nothing, since HeadBean carries no data.
 */
package site.zalnodor.xncomicdownloader.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.drakeet.multitype.ItemViewDelegate
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncontrols.ui.XnUserHeadTopBar
import site.zalnodor.xncontrols.utils.getColorResCompat

class HeadBeanViewDelegate : ItemViewDelegate<HeadBean, HeadBeanViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val topBar = XnUserHeadTopBar(context, null)
        topBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The theme attributes are resolved against this context, so the arrow and background
        // colours follow the current theme.
        topBar.tvArrowColor = context.getColorResCompat(android.R.attr.textColorPrimary)
        topBar.setBackgroundColor(context.getColorResCompat(android.R.attr.colorPrimary))

        // dp2px converts 16dp to pixels for the screen density; for example, at density 2.0 this
        // gives 32px on all four sides.
        topBar.setPadding(SizeUtils.dp2px(16f))
        // tvVipEndTime is looked up inside the bar's own view tree, and its colour is matched to
        // the arrow's primary text colour.
        topBar.findViewById<TextView>(R.id.tvVipEndTime).setTextColor(context.getColorResCompat(android.R.attr.textColorPrimary))
        return ViewHolder(topBar)
    }

    /**
     * This is left empty because every header looks the same and HeadBean has no fields.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: HeadBean) {

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
