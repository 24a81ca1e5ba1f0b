/*
 * Download engine that fetches each task with OkHttp on the shared thread pool and writes into the
 * target file, resuming from the file's current length with a Range header. Tasks move between
 * downloadQueue and pauseList. Pause and cancel only set the task status, which the copy loop
 * checks before every read, so a running transfer stops at its next chunk. Resume takes a task
 * from pauseList and starts it again; because the file keeps its bytes, the new request continues
 * where it stopped. Each run builds a new listener from the task's builder and reports before,
 * progress, finish or error.
 */
package site.zalnodor.engine

import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.OkHttpClient
import okhttp3.Request
import site.zalnodor.listener.DownloadListenerBuilder
import site.zalnodor.model.DownloadMessage
import site.zalnodor.util.DownloadUtil

/*
使用okhttp在线程池中下载,已有部分文件时用Range续传
 */
class OkhttpEngine : DownloadEngine() {
    private val client: OkHttpClient by lazy { OkhttpEngineClient() }

    override fun startDownload(task: DownloadTask): String {
        // The task is queued before the pool runs it, so pause or cancel can find it while it
        // waits.
        downloadQueue.add(task)
        threadPool.execute { download(task) }
        return task.taskId
    }

    private fun download(task: DownloadTask) {
        // 排队期间被暂停或取消的任务不再执行
        if (task.downloadStatus == DownloadStatus.PAUSE || task.downloadStatus == DownloadStatus.CANCEL) return
        val listener = DownloadListenerBuilder().apply(task.downloadListenerBuilder)
        val message = DownloadMessage(task.url, task.file, task.taskId)
        // Any exception from the request, the body or the file ends the task as ERROR. A false
        // from transfer means paused or cancelled, which gets no callback here.
        val done = try {
            transfer(task, message, listener)
        } catch (e: Exception) {
            log("$tag ${task.url} 下载失败: ${e.message}")
            downloadQueue.remove(task)
            task.downloadStatus = DownloadStatus.ERROR
            message.downloadStatus = DownloadStatus.ERROR
            listener.onErrorAction?.invoke(message, e)
            return
        }
        if (done) {
            downloadQueue.remove(task)
            task.downloadStatus = DownloadStatus.FINISH
            message.run {
                downloadStatus = DownloadStatus.FINISH
                progress = 1.0
                percent = 100.0
            }
            listener.onFinishAction?.invoke(message)
        }
    }

    /**
     * 返回true为下载完成,false为被暂停或取消
     */
    private fun transfer(task: DownloadTask, message: DownloadMessage, listener: DownloadListenerBuilder): Boolean {
        task.downloadStatus = DownloadStatus.DOWNLOADING
        message.downloadStatus = DownloadStatus.DOWNLOADING
        listener.onBeforeAction?.invoke(message)
        val file = task.file
        file.parentFile?.mkdirs()
        //文件断点
        val start = if (file.exists()) file.length() else 0L
        val request = Request.Builder().url(task.url).apply {
            task.httpParam.headers?.forEach { addHeader(it.key, it.value) }
            if (start > 0) header("Range", "bytes=$start-")
        }.build()
        client.newCall(request).execute().use { response ->
            // 416: 已有文件已是全部内容
            if (start > 0 && response.code == 416) {
                message.fileSize = start
                message.hasDownloadSize = start
                return true
            }
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${task.url}")
            // 服务器不支持Range时返回200,从头下载
            var downloaded = if (response.code == 206) start else 0L
            val body = response.body ?: throw IOException("empty body: ${task.url}")
            // The total is the reply length plus the resume offset, or -1 when the server gives no
            // length; for example, 4096 on disk and a 206 of 10000 bytes gives 14096.
            val size = if (body.contentLength() < 0) -1L else body.contentLength() + downloaded
            message.fileSize = size
            RandomAccessFile(file, "rw").use { accessFile ->
                accessFile.setLength(downloaded)
                accessFile.seek(downloaded)
                val input = body.byteStream()
                val buff = ByteArray(1024 * 10)
                var lastTime = System.currentTimeMillis()
                var lastSize = downloaded
                var speedByte = 0
                while (true) {
                    // A pause or cancel set from another thread is seen here before the next read,
                    // and the partial file is left in place for a later resume.
                    if (task.downloadStatus != DownloadStatus.DOWNLOADING) {
                        message.downloadStatus = task.downloadStatus
                        return false
                    }
                    val readCount = input.read(buff)
                    if (readCount == -1) break
                    accessFile.write(buff, 0, readCount)
                    downloaded += readCount
                    // 每秒计算一次速度
                    val now = System.currentTimeMillis()
                    if (now - lastTime >= 1000) {
                        // Bytes since the last sample, scaled to per second: 300000 bytes over
                        // 1200 ms gives 250000. During the first second 0 is reported, and between
                        // samples the last value repeats.
                        speedByte = ((downloaded - lastSize) * 1000 / (now - lastTime)).toInt()
                        lastTime = now
                        lastSize = downloaded
                    }
                    message.run {
                        hasDownloadSize = downloaded
                        // With an unknown size of -1, progress and percent are left as they were.
                        if (size > 0) {
                            progress = downloaded.toDouble() / size
                            percent = progress?.times(100)
                        }
                        speed = DownloadUtil.speedToString(speedByte)
                    }
                    // Called once per chunk of up to 10 KiB, on the pool thread.
                    listener.onProgressAction?.invoke(message)
                }
            }
        }
        // Reached only when the stream ends, so the whole body is written.
        return true
    }

    override fun cancelTask(taskId: String) {
        // Looks in the queue first, then in pauseList; an unknown id does nothing.
        val task = downloadQueue.find { it.taskId == taskId }
            ?: synchronized(pauseList) { pauseList.find { it.taskId == taskId } } ?: return
        // Setting the status first makes a running copy loop stop at its next check, or makes a
        // queued task skip its run.
        task.downloadStatus = DownloadStatus.CANCEL
        downloadQueue.remove(task)
        synchronized(pauseList) { pauseList.remove(task) }
    }

    override fun pauseTask(taskId: String) {
        // Only a task still in the queue can be paused; a running one stops at its next chunk, and
        // its file keeps the bytes so far.
        val task = downloadQueue.find { it.taskId == taskId } ?: return
        task.downloadStatus = DownloadStatus.PAUSE
        downloadQueue.remove(task)
        synchronized(pauseList) { pauseList.add(task) }
    }

    override fun resumeTask(taskId: String) {
        val task = synchronized(pauseList) {
            pauseList.find { it.taskId == taskId }?.also { pauseList.remove(it) }
        } ?: return
        // WAITING is needed because download skips tasks still marked PAUSE.
        task.downloadStatus = DownloadStatus.WAITING
        // Goes back through startDownload, which requeues the task and sends a new request from
        // the file's current length.
        startDownload(task)
    }
}
