/*
 * Records optional callbacks for a list of downloads at two levels. List-wide callbacks cover
 * start, progress and finish, while per-item callbacks cover each download's start, progress,
 * error and finish. Every setter writes its lambda into a matching internal nullable field that
 * stays null until set. A later call to the same setter overwrites the earlier action. The builder
 * calls none of them itself.
 */
package site.zalnodor.listener

import site.zalnodor.model.DownloadListMessage
import site.zalnodor.model.DownloadMessage

/**
 * ListDownloadListenerBuilder是一个用于构建列表下载监听器的类。
 */
class ListDownloadListenerBuilder {

    /**
     * Unlike every other field here, this takes no argument, so the list-level start callback
     * receives no message.
     */
    internal var onBeforeAction: (() -> Unit)? = null
    /**
     * List-level callbacks take a DownloadListMessage, while the item-level ones below take a
     * DownloadMessage.
     */
    internal var onProgressAction: ((DownloadListMessage) -> Unit)? = null
    internal var onFinishAction: ((DownloadListMessage) -> Unit)? = null
    internal var onItemBeforeAction: ((DownloadMessage) -> Unit)? = null
    internal var onItemProgressAction: ((DownloadMessage) -> Unit)? = null
    /**
     * The only callback given an Exception; there is no list-level error callback.
     */
    internal var onItemErrorAction: ((DownloadMessage, Exception) -> Unit)? = null
    internal var onItemFinishAction: ((DownloadMessage) -> Unit)? = null

    /**
     * 设置开始回调
     *
     * @param action 回调函数
     */
    fun onBefore(action: () -> Unit) {
        onBeforeAction = action
    }

    /**
     * 设置进度回调
     *
     * @param action 回调函数，参数为DownloadListMessage
     */
    fun onProgress(action: (DownloadListMessage) -> Unit) {
        onProgressAction = action
    }

    /**
     * 设置完成回调
     *
     * @param action 回调函数，参数为DownloadListMessage
     */
    fun onFinish(action: (DownloadListMessage) -> Unit) {
        onFinishAction = action
    }

    /**
     * 设置子下载开始回调
     *
     * @param action 回调函数，参数为DownloadMessage
     */
    fun onItemBefore(action: (DownloadMessage) -> Unit) {
        onItemBeforeAction = action
    }

    /**
     * 设置子下载进度回调
     *
     * @param action 回调函数，参数为DownloadMessage
     */
    fun onItemProgress(action: (DownloadMessage) -> Unit) {
        onItemProgressAction = action
    }

    /**
     * 设置子下载错误回调
     *
     * @param action 回调函数，参数为DownloadMessage和Exception
     */
    fun onItemError(action: (DownloadMessage, Exception) -> Unit) {
        onItemErrorAction = action
    }

    /**
     * 设置子下载完成回调
     *
     * @param action 回调函数，参数为DownloadMessage
     */
    fun onItemFinish(action: (DownloadMessage) -> Unit) {
        onItemFinishAction = action
    }
}
