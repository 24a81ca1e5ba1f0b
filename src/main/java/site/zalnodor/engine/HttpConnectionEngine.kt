/*
 * Runs one download synchronously on the calling thread over HttpURLConnection, writing the body
 * into the target file with RandomAccessFile. Listener callbacks come from the task's lambda:
 * before, progress, finish and error. A file whose length equals the Content-Length counts as
 * done, and a shorter one is resumed with a Range request. When a progress callback exists, a
 * daemon thread ticks an observable once per second so that speedByte holds the bytes of the last
 * second. Progress is kept in instance fields shared by every call on the same engine.
 */
package site.zalnodor.engine

import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import site.zalnodor.listener.DownloadListenerBuilder
import site.zalnodor.model.DownloadMessage
import site.zalnodor.util.DownloadUtil

/*
使用httpurlconnection进行下载,最大重试次数3次
 */
class HttpConnectionEngine: DownloadEngine() {
    lateinit var url:String
    lateinit var file:File
    private lateinit var mDownloadListener: DownloadListenerBuilder
    private lateinit var downloadMessage:DownloadMessage
    private var speedThread: Thread? =null
    private var observable: HasDownloadedObservable? = null
    /**
     * Bytes in the target file so far, including any resumed prefix.
     */
    private var sizeRead = 0
    /**
     * Value of sizeRead at the previous one-second tick.
     */
    private var lastDownload = 0
    /**
     * Bytes gained between ticks, e.g. sizeRead 150000 and lastDownload 100000 gives 50000.
     */
    private var speedByte = 0
    /**
     * Failed tries of the current task; back to 0 once the task has finished or reported its error.
     */
    private var retryCount = 0
    /**
     * The counter persists through nested restarts and is only cleared after they return, so the
     * third failure in a row reports the error.
     */
    private val maxRetryCount = 3
    override fun startDownload(task: DownloadTask): String {
        // Applies the task's lambda to a new builder to get its callbacks.
        mDownloadListener = DownloadListenerBuilder().apply(task.downloadListenerBuilder)
        url = task.url
        file = task.file
        val httpParam = task.httpParam
        downloadMessage = DownloadMessage(url,file,task.taskId)
        //每个任务从0开始计数
        sizeRead = 0
        lastDownload = 0
        speedByte = 0
        // Speed is only tracked when someone listens for progress; the observer runs on the speed
        // thread.
        if (mDownloadListener.onProgressAction!=null){
            observable = HasDownloadedObservable()
            observable!!.addObserver { _, _ ->
                speedByte = sizeRead - lastDownload
                lastDownload = sizeRead
            }
        }
        var accessFile: RandomAccessFile? = null
        try{
            mDownloadListener.onBeforeAction?.invoke(downloadMessage)
            if (!file.parentFile.exists())file.parentFile.mkdirs()
            val httpUrl = URL(url)
            val conn = httpUrl.openConnection() as HttpURLConnection
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            //header
            httpParam.headers?.forEach {
                conn.addRequestProperty(it.key, it.value)
            }?:run {
                conn.addRequestProperty("user-agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");
            }
            // HttpURLConnection gives -1 when the server sends no length, which makes an existing
            // file be rewritten from 0.
            val length:Int = conn.contentLength
            //确定文件大小
            downloadMessage.fileSize = length.toLong()
            //文件断点
            val shouldResume = if(file.exists()){
                // Returns early with progress 1.0 and no progress callback.
                if(file.length()==length.toLong()){//相同为下载完成
                    conn.disconnect()
                    downloadMessage.progress = 1.0
                    mDownloadListener.onFinishAction?.invoke(downloadMessage)
                    return task.taskId
                }else{
                    file.length()<length//不相同继续下载
                }
            }else{
                false
            }
            // Request headers cannot be added once a connection has connected (reading
            // contentLength did so), hence the second connection for the Range header.
            val inputStream: InputStream = if (shouldResume){
                conn.disconnect()
                val rangeConn = httpUrl.openConnection() as HttpURLConnection
                //续传请求带上同样的header
                httpParam.headers?.forEach {
                    rangeConn.addRequestProperty(it.key, it.value)
                }?:run {
                    rangeConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36");
                }
                sizeRead = file.length().toInt()
                // E.g. a 4000-byte file sends "bytes=4000-".
                rangeConn.setRequestProperty("RANGE","bytes=$sizeRead"+"-")
                rangeConn.setConnectTimeout(5000);//设置连接超时，单位ms
                rangeConn.setReadTimeout(5000);//设置读取超时，单位ms
                rangeConn.disconnect()
                rangeConn.connect()
                // A server that ignores the range answers 200 with the whole file, which is then
                // written from 0.
                if (rangeConn.responseCode != HttpURLConnection.HTTP_PARTIAL) sizeRead = 0
                // Aligns the speed baseline so the first tick counts only new bytes.
                lastDownload = sizeRead
                rangeConn.inputStream
            }else{
                conn.inputStream
            }
            val buff = ByteArray(1024 * 10)
            accessFile = RandomAccessFile(file,"rw")
            //每秒通知一次,计算下载速度
            if (mDownloadListener.onProgressAction!=null){
                // Daemon so it never keeps the JVM alive; the interrupt on finish or error ends
                // the loop through the caught exception.
                speedThread = thread(isDaemon = true) {
                    try {
                        while (true) {
                            Thread.sleep(1000)
                            observable?.change()
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }
            // Writes after the existing bytes when resuming, otherwise from 0, and drops any older
            // bytes beyond that point.
            accessFile.seek(sizeRead.toLong())
            accessFile.setLength(sizeRead.toLong())
            // read returns -1 at end of stream, which ends the loop.
            while (true){
                val readCount = inputStream.read(buff)
                sizeRead += readCount
                //下载完成
                if(readCount==-1){
                    accessFile.close()
                    inputStream.close()
                    // Finish is reported after both streams are closed.
                    mDownloadListener.onFinishAction?.invoke(downloadMessage)
                    speedThread?.interrupt()
                    break
                }
                //更改下载消息
                downloadMessage.run {
                    hasDownloadSize = sizeRead.toLong()
                    // E.g. 5000 of 10000 bytes gives 0.5 and percent 50.0.
                    progress = sizeRead.toDouble() / length
                    percent = progress?.times(100)
                    speed = DownloadUtil.speedToString(speedByte)
                }
                // Listeners see the new count before the chunk is written.
                mDownloadListener.onProgressAction?.invoke(downloadMessage)
                // Writes only the bytes actually read, not the whole buffer.
                accessFile.write(buff.copyOfRange(0,readCount))
            }
        }catch (e:Exception){
            // Releases the file and stops the speed ticks before retrying or reporting.
            accessFile?.close()
            speedThread?.interrupt()
            retryCount++
            if(retryCount>=maxRetryCount){
                println("出现异常,已重试${maxRetryCount}次")
                mDownloadListener.onErrorAction?.invoke(downloadMessage,e)
            }else{
                // Restarts through the base overload, which builds a new task with a new UUID;
                // this call still returns the original id.
                startDownload(url,file,httpParam,task.downloadListenerBuilder)
            }
            retryCount = 0
        }
        return task.taskId
    }

    override fun cancelTask(taskId: String) {
        TODO("httpconnection下载不支持取消任务操作")
    }

    override fun pauseTask(taskId: String) {
        TODO("Not yet implemented")
    }

    override fun resumeTask(taskId: String) {
        TODO("Not yet implemented")
    }
}
