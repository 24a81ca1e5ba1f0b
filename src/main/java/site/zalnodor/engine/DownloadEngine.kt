/*
 * Defines the shared frame for download engines: subclasses implement starting, cancelling,
 * pausing and resuming by task id. The two public startDownload overloads wrap a URL, target file,
 * optional HttpParam and listener lambda into a WAITING DownloadTask and pass it to the abstract
 * startDownload. Debug flag and thread limit are read from DownloadConfig on first access. Both
 * thread pools are created lazily with that limit, and the queue and pause list are kept here for
 * subclasses to use.
 */
package site.zalnodor.engine

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import site.zalnodor.listener.DownloadListenerBuilder
import site.zalnodor.model.HttpParam

abstract class DownloadEngine {
    val tag = this::class.simpleName
    val isDebugger: Boolean by lazy {
        DownloadConfig.isDebugger//是否为调试模式
    }
    val maxThreadCount:Int by lazy {
        DownloadConfig.maxThreadCount//最大线程
    }
    /*
    必要变量----
    线程池
    下载列表
    暂停列表
    ----
     */
    val threadPool: ExecutorService by lazy {
        // Fixed-size pool, so at most maxThreadCount submitted jobs run at once; the rest wait in
        // the pool's queue.
        Executors.newFixedThreadPool(maxThreadCount)
    }
    val speendThreadPool:ExecutorService by lazy {
        Executors.newFixedThreadPool(maxThreadCount)
    }
    /*
    下载队列
     */
    val downloadQueue = ConcurrentLinkedQueue<DownloadTask>()
    /*
    暂停列表
     */
    val pauseList:ArrayList<DownloadTask> = ArrayList()
    abstract fun startDownload(task: DownloadTask): String
    abstract fun cancelTask(taskId:String)
    abstract fun pauseTask(taskId: String)
    abstract fun resumeTask(taskId: String)
    /**
     * 创建下载任务
     */
    fun startDownload(url:String,file:File,downloadListenerBuilder :(DownloadListenerBuilder.()->Unit)):String{
        // Delegates with a default-constructed HttpParam.
        return startDownload(url,file,HttpParam(),downloadListenerBuilder)
    }
    fun startDownload(url:String,file:File,httpParam: HttpParam,downloadListenerBuilder :(DownloadListenerBuilder.()->Unit)):String{
        // A fresh random UUID per call, so repeated calls for the same URL still get distinct ids.
        val taskId = UUID.randomUUID().toString()
        val downloadTask = DownloadTask(taskId,url,file,httpParam, DownloadStatus.WAITING,downloadListenerBuilder)
        return startDownload(downloadTask)
    }

    /**
     * 调试模式下输出日志
     */
    protected fun log(message:Any?){
        // A null message prints as "null".
        if (isDebugger){
            println(message?.toString())
        }
    }
}
