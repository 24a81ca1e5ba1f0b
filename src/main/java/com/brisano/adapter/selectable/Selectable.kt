/*
 * Selection extension functions for ListAdapter that keep selected rows as positions in a sorted
 * set and redraw each row whose state changes.
 */
package com.brisano.adapter.selectable

import com.brisano.adapter.core.ListAdapter

/**
 * Without this name, the property setter would have the same JVM signature as the
 * setMultiSelectable function below.
 */
@set:JvmName("setIsMultiSelectable")
var ListAdapter.isMultiSelectable: Boolean
    get() = multiSelectable
    set(value) {
        multiSelectable = value
    }

fun ListAdapter.setMultiSelectable(enable: Boolean) {
    isMultiSelectable = enable
}

fun ListAdapter.isSelected(position: Int): Boolean = position in selectedPositions

/**
 * Multi choice flips the row; single choice makes the row the only selected one.
 */
fun ListAdapter.toggleSelection(position: Int) {
    if (position !in dataList.indices) return
    // In multi mode, remove-or-add flips the row; in single mode a tap on the already selected row
    // changes nothing but is still redrawn.
    if (isMultiSelectable) {
        if (!selectedPositions.remove(position)) selectedPositions.add(position)
    } else if (!isSelected(position)) {
        selectedPositions.forEach { notifyItemChanged(it) }
        selectedPositions.clear()
        selectedPositions.add(position)
    }
    notifyItemChanged(position)
}

fun ListAdapter.clearSelection() {
    // The set is copied before clearing so the old rows can still be redrawn once it is empty.
    val old = selectedPositions.toList()
    selectedPositions.clear()
    old.forEach { notifyItemChanged(it) }
}

fun ListAdapter.getSelectedCount(): Int = selectedPositions.size

/**
 * Selected positions in ascending order.
 */
fun ListAdapter.getSelectedItems(): List<Int> = selectedPositions.toList()
