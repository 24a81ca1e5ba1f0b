/*
 * View model that inflates its layout resource for each holder and uses that resource id as its
 * view type, so rows with the same layout share holders.
 */
package com.brisano.adapter.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

open class LayoutViewModel<M>(@LayoutRes val layoutRes: Int) : DefaultViewModel<M>() {
    override val viewType: Int
        get() = layoutRes

    override fun createItemView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
}
