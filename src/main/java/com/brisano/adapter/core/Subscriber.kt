/*
 * Lets a subscriber follow one item's bind, unbind and window attach or detach events; every
 * method has an empty default, so implementers override only what they need.
 */
package com.brisano.adapter.core

import androidx.recyclerview.widget.RecyclerView

/**
 * 订阅者事件
 */
interface Subscriber {

    /**
     *
     * @param position: 数据模型的位置。
     * payloads: 数据模型内容变化的字段
     */
    fun onBindViewHolder(position: Int, payloads: List<Any>) {

    }

    /**
     * position: 数据模型的位置
     */
    fun unBindViewHolder(position: Int) {

    }

    fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder, position: Int) {

    }


    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder, position: Int) {

    }

}
