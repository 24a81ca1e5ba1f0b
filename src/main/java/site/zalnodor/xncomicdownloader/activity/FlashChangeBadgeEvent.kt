/*
 * Holds an index and a count as one value, with generated equality and copy.
 */
package site.zalnodor.xncomicdownloader.activity

data class FlashChangeBadgeEvent(val index: Int, val count: Int)
