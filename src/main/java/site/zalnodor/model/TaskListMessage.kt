/*
 * Generic batch result: total count, overall progress, finished items, and failed items with their
 * exceptions.
 */
package site.zalnodor.model

class TaskListMessage<T> (
    val allCount:Int,  //总数
    var progress:Double = 0.0,  //总进度
){
    val errorList = arrayListOf<T>()
    val finishList = arrayListOf<T>()
    val exceptionList = arrayListOf<Exception>()
    /**
     * Adds to both lists together, so each index links an item to its exception.
     */
    fun addError(bean:T, e:Exception){
        errorList.add(bean)
        exceptionList.add(e)
    }

    override fun toString(): String {
        return "DownloadListMessage(allCount=$allCount, progress=$progress, errorList=$errorList, finishList=$finishList, exceptionList=$exceptionList)"
    }


}
