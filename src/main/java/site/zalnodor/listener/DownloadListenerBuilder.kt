/*
 * Collects up to four optional callbacks for a single download, each given a DownloadMessage. The
 * error callback also receives the Exception. Each setter stores its lambda in a matching internal
 * nullable field, which stays null until set. The builder only records the callbacks and invokes
 * none of them itself.
 */
package site.zalnodor.listener

import site.zalnodor.model.DownloadMessage

/**
 * DownloadListenerBuilder是一个用于构建单个下载监听器的类。
 */
class DownloadListenerBuilder {

    /**
     * Null until onBefore is called.
     */
    internal var onBeforeAction: ((DownloadMessage) -> Unit)? = null
    internal var onProgressAction: ((DownloadMessage) -> Unit)? = null
    internal var onFinishAction: ((DownloadMessage) -> Unit)? = null
    /**
     * The only callback here that is given an Exception alongside the message.
     */
    internal var onErrorAction: ((DownloadMessage, Exception) -> Unit)? = null

    /**
     * 设置下载前回调
     *
     * @param action 回调函数，接收一个DownloadMessage参数
     */
    fun onBefore(action: (DownloadMessage) -> Unit) {
        // Replaces any earlier action, so only the last one set is kept.
        onBeforeAction = action
    }

    /**
     * 设置下载进度回调
     *
     * @param action 回调函数，接收一个DownloadMessage参数
     */
    fun onProgress(action: (DownloadMessage) -> Unit) {
        onProgressAction = action
    }

    /**
     * 设置下载完成回调
     *
     * @param action 回调函数，接收一个DownloadMessage参数
     */
    fun onFinish(action: (DownloadMessage) -> Unit) {
        onFinishAction = action
    }

    /**
     * 设置下载错误回调
     *
     * @param action 回调函数，接收一个DownloadMessage和一个Exception参数
     */
    fun onError(action: (DownloadMessage, Exception) -> Unit) {
        onErrorAction = action
    }
}
