/*
 * Runs caller-supplied callbacks over a list of beans, either concurrently on a fixed thread pool
 * or one after another on the calling thread, and gathers each item's outcome into a shared
 * TaskListMessage. Each list runner builds a ListTaskListenerBuilder from the caller's lambda and
 * hands every bean to startTask. The per-item callbacks pass each event on to the list-level
 * callbacks and update the finish and error counts. The list finish callback gets the message once
 * finished plus failed items reach the list size.
 */
package site.zalnodor.download

import java.util.concurrent.Executors
import site.zalnodor.listener.ListTaskListenerBuilder
import site.zalnodor.listener.TaskListenerBuilder
import site.zalnodor.model.TaskListMessage

class KxTaskWorker {
    companion object {
        /**
         * 多线程启动批量任务
         * @param threadCount 几线程运行
         */
        fun <T : Any> startTaskList(list: List<T>, threadCount: Int? = null, taskListenerBuilder: (ListTaskListenerBuilder<T>.() -> Unit)) {
            //创建监听器并初始化
            ListTaskListenerBuilder<T>().apply(taskListenerBuilder).apply {
                //执行开始时的函数
                onBeforeAction?.invoke()
                //获取列表总长度
                val totalCount = list.size
                //任务已完成总数
                var finishCount = 0
                //任务错误总数
                var errorCount = 0
                //消息类
                val message = TaskListMessage<T>(totalCount, 0.0)
                //设置线程池
                val executorService = Executors.newFixedThreadPool(threadCount ?: Runtime.getRuntime().availableProcessors())
                //循环所有下载项进行下载
                for (bean in list) {
                    // The method returns once all items are submitted, and every callback below
                    // runs on a pool thread. A null threadCount means one thread per available
                    // processor, while a count of zero or less makes newFixedThreadPool throw
                    // IllegalArgumentException.
                    executorService.submit {
                        startTask(bean) {
                            //bean : 正在执行测试项
                            onItemBefore {
                                this@apply.onItemBeforeAction?.invoke(it)
                            }

                            //bean : 正在执行测试项
                            onItemProgress {
                                this@apply.onItemProgressAction?.invoke(it)
                            }

                            //it : 执行完成测试项
                            onItemFinish {
                                // This per-item callback runs outside the lock, so it can run at
                                // the same time as other items' callbacks.
                                this@apply.onItemFinishAction?.invoke(it)
                                // 各项在线程池中回调,计数与列表回调加锁
                                synchronized(message) {
                                    // finishCount and errorCount are local vars captured by every
                                    // submitted lambda. Holding the message lock keeps the
                                    // increment, the finishList append and the total check atomic
                                    // across pool threads.
                                    finishCount++
                                    message.finishList.add(it)
                                    // Progress counts both outcomes: with totalCount 4,
                                    // finishCount 2 and errorCount 1 it is 3 / 4 = 0.75.
                                    message.progress = (finishCount + errorCount).toDouble() / totalCount
                                    onProgressAction?.invoke(message)
                                    if (finishCount + errorCount == totalCount) {
                                        onFinishAction?.invoke(message)
                                        // Only the callback that brings the sum to totalCount gets
                                        // here. Stopping the pool lets its worker threads end,
                                        // which would otherwise stay alive idle.
                                        executorService.shutdownNow()
                                    }
                                }
                            }
                            //errorBean : 错误的数据
                            //ex : 错误原因
                            onItemError { errorBean, ex ->
                                this@apply.onItemErrorAction?.invoke(errorBean, ex)
                                // Failures use the same lock and the same sum as successes, so the
                                // list finish fires whether the last item succeeded or failed.
                                synchronized(message) {
                                    errorCount++
                                    message.addError(bean, ex)
                                    message.progress = (finishCount + errorCount).toDouble() / totalCount
                                    onProgressAction?.invoke(message)
                                    if (finishCount + errorCount == totalCount) {
                                        onFinishAction?.invoke(message)
                                        executorService.shutdownNow()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 顺序执行批量任务
         */
        fun <T : Any> startTaskListSequence(list: List<T>, taskListenerBuilder: (ListTaskListenerBuilder<T>.() -> Unit)) {
            //创建监听器并初始化
            ListTaskListenerBuilder<T>().apply(taskListenerBuilder).apply {
                //执行开始时的函数
                onBeforeAction?.invoke()
                //获取列表总长度
                val totalCount = list.size
                //任务已完成总数
                var finishCount = 0
                //任务错误总数
                var errorCount = 0
                //消息类
                val message = TaskListMessage<T>(totalCount, 0.0)
                //开始时消息
                onProgressAction?.invoke(message)
                //循环所有下载项进行下载
                for (bean in list) {
                    // startTask runs synchronously here, so each bean goes through all its
                    // callbacks before the next one starts, and no locking is needed.
                    startTask(bean) {
                        //bean : 正在执行测试项
                        onItemBefore {
                            this@apply.onItemBeforeAction?.invoke(it)
                        }

                        //bean : 正在执行测试项
                        onItemProgress {
                            this@apply.onItemProgressAction?.invoke(it)
                        }

                        //it : 执行完成测试项
                        onItemFinish {
                            this@apply.onItemFinishAction?.invoke(it)
                            finishCount++
                            message.finishList.add(it)
                            message.progress = (finishCount + errorCount).toDouble() / totalCount
                            onProgressAction?.invoke(message)
                            // With no pool to stop, reaching the total only triggers the list
                            // finish callback.
                            if (finishCount + errorCount == totalCount) {
                                onFinishAction?.invoke(message)
                            }
                        }
                        //errorBean : 错误的数据
                        //ex : 错误原因
                        onItemError { errorBean, ex ->
                            this@apply.onItemErrorAction?.invoke(errorBean, ex)
                            errorCount++
                            message.addError(bean, ex)
                            message.progress = (finishCount + errorCount).toDouble() / totalCount
                            onProgressAction?.invoke(message)
                            if (finishCount + errorCount == totalCount) {
                                onFinishAction?.invoke(message)
                            }
                        }
                    }
                }
            }
        }

        /**
         * 单个任务执行
         */
        fun <T : Any> startTask(bean: T, taskListenerBuilder: (TaskListenerBuilder<T>.() -> Unit)) {
            // The builder only collects callbacks, and startTask does no work of its own, so the
            // item's real work has to happen inside them.
            val builder = TaskListenerBuilder<T>().apply(taskListenerBuilder)
            try {
                builder.onItemBeforeAction?.invoke(bean)
                builder.onItemProgressAction?.invoke(bean)
                // Finish runs only if before and progress returned normally. An Exception from any
                // of the three skips the rest and goes to the error callback, while Errors are not
                // caught.
                builder.onItemFinishAction?.invoke(bean)
            } catch (e: Exception) {
                builder.onItemErrorAction?.invoke(bean, e)
            }
        }
    }
}
