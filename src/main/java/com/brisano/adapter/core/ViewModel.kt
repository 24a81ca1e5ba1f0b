package com.brisano.adapter.core

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 数据模型的持有者: model 与创建 ViewHolder 的方式
 */
interface ViewModel<M, VH : RecyclerView.ViewHolder> {
    var model: M?

    /**
     * Rows of the same view type share view holders.
     */
    val viewType: Int

    fun createViewHolder(parent: ViewGroup): VH
}
