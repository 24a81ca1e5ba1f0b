/*
 * Generic response envelope that pairs a typed data payload with code, msg and requestId.
 */
package site.zalnodor.xncontrols.api.respModel

data class MyRespData<T>(
    val code: Int,
    val data: T,
    val msg: String,
    val requestId: String
)
