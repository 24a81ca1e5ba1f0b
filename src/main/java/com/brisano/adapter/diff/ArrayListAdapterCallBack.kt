/*
 * Feeds DiffUtil by handing item identity, content equality and change payloads to the SameModel
 * inside each view model of the old and new lists.
 */
package com.brisano.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.brisano.adapter.core.DefaultViewModel
import com.brisano.adapter.core.SameModel

class ArrayListAdapterCallBack<VM : DefaultViewModel<out SameModel>>(
        private val oldItems: List<out VM>,
        private val newItems: List<out VM>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * A null old model counts as a different item, so DiffUtil reports a removal and an insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            (oldItems[oldItemPosition].model?.isSameModelAs(newItems[newItemPosition].model as SameModel)
                    ?: false)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            (oldItems[oldItemPosition].model?.isContentTheSameAs(newItems[newItemPosition].model as SameModel)
                    ?: false)

    /**
     * SameModel's payload defaults to null, so unless a model overrides it this falls back to
     * DiffUtil's default.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
            oldItems[oldItemPosition].model?.getChangePayload(newItems[newItemPosition].model as SameModel)
                    ?: super.getChangePayload(oldItemPosition, newItemPosition)
}
