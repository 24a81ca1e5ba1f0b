/*
 * Tracks one download: a fixed url, target file and id, plus mutable progress, speed, size and
 * status fields that change while it runs.
 */
package site.zalnodor.model

import java.io.File
import site.zalnodor.engine.DownloadStatus

class DownloadMessage(val url: String,val file:File,val id: String) {//static
    //dynamic
    var progress: Double? = null
    var percent: Double? = null
    var speed: String? = null
    var fileSize: Long? = null
    var hasDownloadSize:Long? = null
    var downloadStatus: DownloadStatus = DownloadStatus.WAITING
    override fun toString(): String {
        return "DownloadMessage(progress=$progress, percent=$percent, speed=$speed)"
    }
}
