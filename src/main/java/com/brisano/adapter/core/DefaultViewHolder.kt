/*
 * Binds by calling whatever lambda was last handed to onBindViewHolder(f), passing only the
 * payloads; until one is set, binding does nothing.
 */
package com.brisano.adapter.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Subscriber {
    private var onBind: (payloads: List<Any>) -> Unit = {}

    fun onBindViewHolder(f: (payloads: List<Any>) -> Unit) {
        onBind = f
    }

    override fun onBindViewHolder(position: Int, payloads: List<Any>) {
        onBind(payloads)
    }
}
