/*
 * Same code, msg and requestId fields as MyRespData, but data is a PageInfo of T instead of a bare
 * T.
 */
package site.zalnodor.xncontrols.api.respModel

data class MyRespPageData<T>(
    val code: Int,
    val data: PageInfo<T>,
    val msg: String,
    val requestId: String
)
