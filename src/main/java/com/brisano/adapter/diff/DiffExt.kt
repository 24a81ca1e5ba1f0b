/*
 * Replaces the adapter's items with a new list and notifies only the positions DiffUtil finds
 * changed.
 */
package com.brisano.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.brisano.adapter.core.DefaultViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.SameModel

fun ListAdapter.calculateDiff(newItems: List<DefaultViewModel<out SameModel>>) {
    val oldItems = dataList as? List<DefaultViewModel<out SameModel>>
            ?: throw Exception("please let model implements SameModel")
    val result =
            DiffUtil.calculateDiff(ArrayListAdapterCallBack(oldItems, newItems))
    replayAll(newItems)
    // Dispatched after replayAll so the notify calls match the adapter's new data.
    result.dispatchUpdatesTo(this)
}
