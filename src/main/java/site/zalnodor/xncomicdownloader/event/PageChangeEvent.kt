/*
 * Wraps a single integer page index in a data class with value equality.
 */
package site.zalnodor.xncomicdownloader.event

data class PageChangeEvent(
    val index: Int
)
