/*
 * Formats epoch milliseconds as date text and converts a DownloadingBean into its database row,
 * storing the output file as its path.
 */
@file:JvmName("DownloadedFragmentKt")

package site.zalnodor.xncomicdownloader.fragment

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Uses the default locale and time zone, so 0 gives 1970-01-01 00:00:00 only under UTC.
 */
fun Long.toDateString(format: String = "yyyy-MM-dd HH:mm:ss"): String {
    val simpleDateFormat = SimpleDateFormat(format)
    val date = Date(this)
    return simpleDateFormat.format(date)
}

fun DownloadingBean.toDbBean(): DownloadingDbBean {
    return DownloadingDbBean(
        this.comicName,
        this.author,
        this.hasDownloadCount,
        this.allCount,
        this.flag,
        this.createTime,
        this.outputFile.path,
        this.status,
        this.taskId
    )
}
