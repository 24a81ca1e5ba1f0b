package com.brisano.adapter.core

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brisano.adapter_core.R
import java.util.TreeSet

open class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var dataList = ArrayList<ViewModel<*, *>>()
        private set

    // State of the selectable and expandable extensions, kept by position.
    internal var multiSelectable = false
    internal val selectedPositions = TreeSet<Int>()
    internal var multiExpandable = false
    internal val expandedPositions = TreeSet<Int>()

    fun add(viewModel: ViewModel<*, *>) {
        dataList.add(viewModel)
        notifyItemInserted(dataList.size - 1)
    }

    fun addAll(viewModels: List<ViewModel<*, *>>) {
        val start = dataList.size
        dataList.addAll(viewModels)
        notifyItemRangeInserted(start, viewModels.size)
    }

    /**
     * Positions of the removed rows no longer exist, so their selection and expansion go too.
     */
    fun clear() {
        dataList.clear()
        selectedPositions.clear()
        expandedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * Swaps the data without notifying; the caller dispatches the changes. The old list is left as
     * it was, so a diff still running over it compares the old models with the new ones.
     */
    fun replayAll(viewModels: List<ViewModel<*, *>>) {
        dataList = ArrayList(viewModels)
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int = dataList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            dataList.first { it.viewType == viewType }.createViewHolder(parent).apply {
                itemView.setTag(R.id.adapter, this@ListAdapter)
                itemView.setTag(R.id.adapter_recyclerView, parent)
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            onBindViewHolder(holder, position, emptyList())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder.itemView.setTag(R.id.adapter_item, dataList[position])
        (holder as? Subscriber)?.onBindViewHolder(position, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? Subscriber)?.unBindViewHolder(holder.layoutPosition)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? Subscriber)?.onViewAttachedToWindow(holder, holder.layoutPosition)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? Subscriber)?.onViewDetachedFromWindow(holder, holder.layoutPosition)
    }
}

/**
 * Without a layout manager the recycler view keeps its own, or gets a vertical list.
 */
fun ListAdapter.into(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager? = null): ListAdapter {
    recyclerView.layoutManager = layoutManager ?: recyclerView.layoutManager ?: LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = this
    return this
}
