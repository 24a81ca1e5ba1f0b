/*
 * Mutable record of one download: id, URL, target file, request params, status, and the lambda
 * that configures its listener.
 */
package site.zalnodor.engine

import java.io.File
import site.zalnodor.listener.DownloadListenerBuilder
import site.zalnodor.model.HttpParam

class DownloadTask (
     var taskId:String,
     var url:String,
     var file: File,
     var httpParam: HttpParam,
     var downloadStatus: DownloadStatus,
     var downloadListenerBuilder:DownloadListenerBuilder.()->Unit)
