package com.brisano.adapter.core

/**
 *
 * 👾 keys:
 *       目录       |         内容          | 主要作用      |
 *     uniqueId    |  数据模型实体唯一键       | 标识数据模型   |
 *    isSameModelAs     |  数据模型是否为同一个(比较 uniqueId)     | 可以在写diffUtil时派上用场
 *    isContentTheSameAs | 数据模型内容是否一致   | 同上
 *    getChangePayload |  局部渲染           | 对某个数据模型的某个字段的变化识别 |
 *
 *
 * 必有功能:数据模型唯一
 *
 */
interface SameModel {
    var uniqueId: String
    /**
     * Two models are the same item when their uniqueId strings are equal, even if other fields
     * differ.
     */
    fun <T : SameModel> isSameModelAs(model: T) = uniqueId == model.uniqueId
    fun <T : SameModel> isContentTheSameAs(model: T) = this == model
    /**
     * Returning null asks for a full rebind instead of a partial update.
     */
    fun <T : SameModel> getChangePayload(newItem: T): Any? = null
}
