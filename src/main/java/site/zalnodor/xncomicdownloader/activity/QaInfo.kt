/*
 * Holds one question-and-answer pair as a title and its content.
 */
package site.zalnodor.xncomicdownloader.activity

data class QaInfo(val title: String, val content: String) {
}
