/*
 * Draws one MineMenu as a cell from item_mine_menu_grid. It wires the cell's click action and uses
 * the type to choose between an ImageView and a RemixIconTextView glyph.
 */
package site.zalnodor.xncomicdownloader.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncomicdownloader.R

class MineMenuViewDelegate : ItemViewDelegate<MineMenu, MineMenuViewDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mine_menu_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MineMenu) {
        // The listener is replaced on every bind, so a recycled cell fires the current item's
        // clickEvent.
        holder.itemView.setOnClickListener {
            item.clickEvent.invoke()
        }
        // Type 1 (the default) shows the image resource. Any other value, for example 2, shows the
        // icon named by iconName and hides the image.
        if (item.type == 1) {
            holder.ivMenu.setImageResource(item.imgResId)
            holder.tvMenu.text = item.menuName
            // Both visibilities are set in each branch because a recycled holder keeps whatever
            // state the previous item left.
            holder.tvIcon.visibility = View.GONE
            holder.ivMenu.visibility = View.VISIBLE

        } else {
            holder.ivMenu.setImageResource(item.imgResId)
            holder.tvMenu.text = item.menuName
            holder.tvIcon.iconName = item.iconName
            holder.tvIcon.visibility = View.VISIBLE
            holder.ivMenu.visibility = View.GONE
        }
    }

    /**
     * The views are looked up once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMenu = itemView.findViewById<TextView>(R.id.tvMenu)
        val ivMenu = itemView.findViewById<ImageView>(R.id.ivMenu)
        val tvIcon = itemView.findViewById<RemixIconTextView>(R.id.tvIcon)
    }
}
