/*
 * Reads objects stored as tags on a ViewHolder's itemView, using safe casts so a missing or
 * mismatched tag yields null rather than throwing.
 */
package com.brisano.adapter.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brisano.adapter_core.R

inline fun <reified Adapter : Any> RecyclerView.ViewHolder.getAdapter(): Adapter? = this.itemView.getTag(R.id.adapter) as? Adapter

fun RecyclerView.ViewHolder.getRecyclerView(): RecyclerView? = this.itemView.getTag(R.id.adapter_recyclerView) as? RecyclerView

inline fun <reified VM : ViewModel<*, *>> RecyclerView.ViewHolder.getViewModel(): VM? = this.itemView.getTag(R.id.adapter_item) as? VM

/**
 * Reads the same tag as getViewModel; M is erased, so a wrong M only fails where the model is
 * used.
 */
fun <M : Any> RecyclerView.ViewHolder.getModel(): M? = (this.itemView.getTag(R.id.adapter_item) as? ViewModel<M, *>)?.model

inline fun <reified T : View> RecyclerView.ViewHolder.getView(viewId: Int): T = this.itemView.findViewById(viewId)
