/*
 * Holds the combined state of a batch of downloads: its total count, its overall progress, and
 * lists of finished and failed downloads.
 */
package site.zalnodor.model

class DownloadListMessage(
    val allCount: Int,  //总数
    var progress: Double = 0.0,  //总进度
) {
    val errorList = arrayListOf<DownloadMessage>()
    val finishList = arrayListOf<DownloadMessage>()
    val exceptionList = arrayListOf<Exception>()
    /**
     * Adds to both lists together, so each index links a failed download to its exception.
     */
    fun addError(downloadMessage: DownloadMessage, e: Exception) {
        errorList.add(downloadMessage)
        exceptionList.add(e)
    }

    override fun toString(): String {
        return "DownloadListMessage(allCount=$allCount, progress=$progress, errorList=$errorList, finishList=$finishList, exceptionList=$exceptionList)"
    }
}
