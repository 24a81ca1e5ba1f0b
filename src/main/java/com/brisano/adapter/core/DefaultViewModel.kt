/*
 * Base view model that wraps a subclass-made item view in a DefaultViewHolder and applies the
 * stored create hook to it, where the holder's bind lambda can be set.
 */
package com.brisano.adapter.core

import android.view.View
import android.view.ViewGroup

abstract class DefaultViewModel<M> : ViewModel<M, DefaultViewHolder> {
    override var model: M? = null
    /**
     * The hook is read when each holder is built, so holders made before it is set keep the empty
     * default.
     */
    private var onCreate: DefaultViewHolder.() -> Unit = {}

    /**
     * Runs once per created view holder, not per bind.
     */
    fun onCreateViewHolder(f: DefaultViewHolder.() -> Unit) {
        onCreate = f
    }

    abstract fun createItemView(parent: ViewGroup): View

    override fun createViewHolder(parent: ViewGroup): DefaultViewHolder =
            DefaultViewHolder(createItemView(parent)).apply(onCreate)
}
