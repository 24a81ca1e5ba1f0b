/*
 * Runs a list of downloads through the configured engine and folds the per-item callbacks into one
 * list-level report. useConfig swaps the config and copies debug and thread settings into the
 * global DownloadConfig. startDownloadList hands every item to the engine in one pass, then counts
 * finished and failed items as the engine reports them. Progress is the share of items reported so
 * far, and the list finish callback fires when that count reaches the list size.
 */
package site.zalnodor.download

import java.io.File
import site.zalnodor.config.KxDownloadConfig
import site.zalnodor.engine.DownloadConfig
import site.zalnodor.listener.ListDownloadListenerBuilder
import site.zalnodor.model.DownloadListMessage
import site.zalnodor.model.HttpParam

class KxDownloader {
    companion object {
        /**
         * Default config used until useConfig is called.
         */
        private var config: KxDownloadConfig = KxDownloadConfig.Builder().build()

        /**
         * 使用配置,引擎首次使用时读取DownloadConfig
         */
        fun useConfig(config: KxDownloadConfig) {
            this.config = config
            DownloadConfig.isDebugger = config.isDebugMode
            DownloadConfig.maxThreadCount = config.maxThreadCount
        }

        /**
         * 批量下载,每项为(url, 文件, 请求参数),由配置的下载引擎执行
         */
        fun startDownloadList(list: List<Triple<String, File, HttpParam>>, listDownloadListenerBuilder: (ListDownloadListenerBuilder.() -> Unit)) {
            //创建监听器并初始化
            ListDownloadListenerBuilder().apply(listDownloadListenerBuilder).apply {
                //执行开始时的函数
                onBeforeAction?.invoke()
                //获取列表总长度
                val totalCount = list.size
                //消息类
                val message = DownloadListMessage(totalCount, 0.0)
                //空列表直接完成
                if (totalCount == 0) {
                    // An empty list finishes at once with progress 0 and no item callbacks.
                    onFinishAction?.invoke(message)
                    return
                }
                // 各项在引擎线程中回调,计数与列表回调加锁
                val onItemReported = {
                    message.progress = (message.finishList.size + message.errorList.size).toDouble() / totalCount
                    onProgressAction?.invoke(message)
                    if (message.finishList.size + message.errorList.size == totalCount) {
                        // For example, 3 finished plus 1 failed out of 4 gives progress 1.0, and
                        // finish fires here.
                        onFinishAction?.invoke(message)
                    }
                }
                // Items are not started one after another here; any limit on parallel work is left
                // to the engine.
                for ((url, file, httpParam) in list) {
                    // Each engine item event is forwarded to the matching item callback of the
                    // list listener.
                    config.downloadEngine.startDownload(url, file, httpParam) {
                        onBefore {
                            onItemBeforeAction?.invoke(it)
                        }
                        onProgress {
                            onItemProgressAction?.invoke(it)
                        }
                        onFinish {
                            onItemFinishAction?.invoke(it)
                            // Adding to the lists and checking the count happen inside one lock,
                            // so two items ending together cannot both see, or both miss, the
                            // final count.
                            synchronized(message) {
                                message.finishList.add(it)
                                onItemReported()
                            }
                        }
                        onError { downloadMessage, e ->
                            onItemErrorAction?.invoke(downloadMessage, e)
                            synchronized(message) {
                                message.addError(downloadMessage, e)
                                onItemReported()
                            }
                        }
                    }
                }
            }
        }
    }
}
