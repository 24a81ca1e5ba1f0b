/*
 * Carries nullable url and pwd strings together as one immutable event value.
 */
package site.zalnodor.xncomicdownloader.event

data class AddNewParseEvent (
    val url: String?,
    val pwd: String?
)
