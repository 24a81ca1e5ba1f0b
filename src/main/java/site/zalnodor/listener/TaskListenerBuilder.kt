package site.zalnodor.listener

/**
 * 构建任务监听器的构建类
 * 该类用于构建和管理任务的监听器，包括任务开始、任务进度更新、任务错误和任务完成等回调。
 * @param T 表示任务参数类型的泛型参数。
 */
class TaskListenerBuilder<T> {

    /**
     * Only item-level actions exist here, and each stays null until its setter is called.
     */
    internal var onItemBeforeAction: ((data:T) -> Unit)? = null
    internal var onItemProgressAction: ((data: T) -> Unit)? = null
    /**
     * This action receives the Exception along with the task data.
     */
    internal var onItemErrorAction: ((data: T, Exception) -> Unit)? = null
    internal var onItemFinishAction: ((data: T) -> Unit)? = null

    /**
     * 设置任务开始前要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemBefore(action: (data:T) -> Unit) {
        // Each setter overwrites its field, so a second call replaces the first action.
        onItemBeforeAction = action
    }

    /**
     * 设置任务进度更新时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemProgress(action: (data: T) -> Unit) {
        onItemProgressAction = action
    }

    /**
     * 设置任务中发生错误时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T 和 Exception。
     */
    fun onItemError(action: (data: T, Exception) -> Unit) {
        onItemErrorAction = action
    }

    /**
     * 设置任务完成时要执行的操作。
     * @param action 要执行的操作，接收任务参数的类型为 T。
     */
    fun onItemFinish(action: (data: T) -> Unit) {
        onItemFinishAction = action
    }

}
