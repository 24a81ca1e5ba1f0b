/*
 * Holds one comic download's display state; outputFile is a File here, while DownloadingDbBean
 * stores a path string.
 */
package site.zalnodor.xncomicdownloader.fragment

import java.io.File
import java.util.Date

data class DownloadingBean(
    var comicName: String, //漫画名
    var author: String,
    var hasDownloadCount: Int,
    var allCount: Int,
    var flag: String = "等待下载", //进度文字标识
    var createTime: Date = Date(),
    var outputFile: File = File(""),
    var status: Int = 1,
    var taskId: String = ""
)
