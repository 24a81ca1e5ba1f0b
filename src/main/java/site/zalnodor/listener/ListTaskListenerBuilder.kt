package site.zalnodor.listener

import site.zalnodor.model.TaskListMessage

/**
 * 构建顺序任务监听器的构建类
 * 该类用于构建和管理顺序任务的监听器，包括任务开始、进度更新、任务完成、任务开始、任务进度更新、任务错误和任务完成等回调。
 * @param T 表示任务类型的泛型参数。
 */
class ListTaskListenerBuilder<T> {

    /**
     * Every action stays null until its setter is called. These fields are internal, so only code
     * in this module can read them.
     */
    internal var onBeforeAction: (() -> Unit)? = null
    /**
     * List-level actions get a TaskListMessage<T>. The item-level actions below get the task's own
     * data of type T.
     */
    internal var onProgressAction: ((TaskListMessage<T>) -> Unit)? = null
    internal var onFinishAction: ((TaskListMessage<T>) -> Unit)? = null
    internal var onItemBeforeAction: ((data:T) -> Unit)? = null
    internal var onItemProgressAction: ((data:T) -> Unit)? = null
    /**
     * Only the error action also receives the Exception.
     */
    internal var onItemErrorAction: ((data:T,Exception) -> Unit)? = null
    internal var onItemFinishAction: ((data: T) -> Unit)? = null

    /**
     * 设置所有顺序任务开始前要执行的操作。
     * @param action 要执行的操作，类型为无参的高阶函数。
     */
    fun onBefore(action: () -> Unit) {
        // This overwrites any earlier action, and no setter here accumulates callbacks.
        onBeforeAction = action
    }

    /**
     * 设置所有顺序任务进度更新时要执行的操作。
     * @param action 要执行的操作，接收 TaskListMessage<T> 类型的参数。
     */
    fun onProgress(action: (TaskListMessage<T>) -> Unit) {
        onProgressAction = action
    }

    /**
     * 设置所有顺序任务完成时要执行的操作。
     * @param action 要执行的操作，接收 TaskListMessage<T> 类型的参数。
     */
    fun onFinish(action: (TaskListMessage<T>) -> Unit) {
        onFinishAction = action
    }

    /**
     * 设置每个顺序中任务开始前要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemBefore(action: (data:T) -> Unit) {
        onItemBeforeAction = action
    }

    /**
     * 设置顺序中每个任务进度更新时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemProgress(action: (data:T) -> Unit) {
        onItemProgressAction = action
    }

    /**
     * 设置顺序中任务中发生错误时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T 和 Exception。
     */
    fun onItemError(action: (data:T, Exception) -> Unit) {
        onItemErrorAction = action
    }

    /**
     * 设置每个顺序中任务完成时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemFinish(action: (data:T) -> Unit) {
        onItemFinishAction = action
    }

}
