/*
 * Holds one page of results of type T plus paging counts.
 */
package site.zalnodor.xncontrols.api.respModel

data class PageInfo<T>(
    val dataCount: Int,
    val list: List<T>,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int
)
