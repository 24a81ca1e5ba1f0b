/*
 * Expansion extension functions for ListAdapter that store open rows as positions in the adapter's
 * set and ask it to redraw rows whose state changes.
 */
package com.brisano.adapter.expandable

import com.brisano.adapter.core.ListAdapter

fun ListAdapter.setMultiExpandable(enable: Boolean) {
    multiExpandable = enable
}

fun ListAdapter.isExpanded(position: Int): Boolean = position in expandedPositions

/**
 * In single mode opening a row closes the one open before.
 */
fun ListAdapter.toggleExpand(position: Int) {
    if (position !in dataList.indices) return
    // A true from remove means the row was open, so it closes. Otherwise it opens; in single mode,
    // for example, with row 2 open, toggling 5 redraws 2 and 5.
    if (!expandedPositions.remove(position)) {
        if (!multiExpandable) {
            expandedPositions.forEach { notifyItemChanged(it) }
            expandedPositions.clear()
        }
        expandedPositions.add(position)
    }
    notifyItemChanged(position)
}
