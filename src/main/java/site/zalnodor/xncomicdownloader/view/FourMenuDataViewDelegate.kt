/*
 * Draws a FourMenuData row by inflating item_four_menu and filling its inner GridRecyclerView. The
 * grid uses a nested MultiTypeAdapter in which each MineMenu cell is drawn by
 * MineMenuViewDelegate.
 */
package site.zalnodor.xncomicdownloader.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cy.cyrvadapter.recyclerview.GridRecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import site.zalnodor.xncomicdownloader.R

class FourMenuDataViewDelegate : ItemViewDelegate<FourMenuData, FourMenuDataViewDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_four_menu, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FourMenuData) {

        // A new adapter is built on every bind. A recycled holder therefore drops the previous
        // row's adapter and shows only this item's list.
        val adapter = MultiTypeAdapter()
        adapter.register(MineMenu::class.java, MineMenuViewDelegate())
        adapter.items = item.list
        // If the layout has no rvFourMenu view, the lookup yields null and no adapter is attached.
        holder.rvFourMenu?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvFourMenu = itemView.findViewById<GridRecyclerView>(R.id.rvFourMenu)
    }
}
