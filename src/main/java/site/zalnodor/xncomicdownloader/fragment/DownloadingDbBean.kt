/*
 * A LitePal-persisted row for a download that mirrors DownloadingBean field for field, except that
 * the output file is kept as a path string.
 */
package site.zalnodor.xncomicdownloader.fragment

import java.util.Date
import org.litepal.crud.LitePalSupport
import java.io.File

class DownloadingDbBean(
    var comicName: String, //漫画名
    var author: String,
    var hasDownloadCount: Int,
    var allCount: Int,
    var flag: String, //进度文字标识
    var createTime: Date,
    var outputFile: String,
    var status: Int,
    var taskId: String
) : LitePalSupport() {
    /**
     * Rebuilds the in-memory bean by wrapping the stored path in a File, the reverse of toDbBean.
     */
    fun toDownloadingBean(): DownloadingBean {
        return DownloadingBean(
            this.comicName,
            this.author,
            this.hasDownloadCount,
            this.allCount,
            this.flag,
            this.createTime,
            File(outputFile),
            this.status,
            this.taskId
        )
    }
}
