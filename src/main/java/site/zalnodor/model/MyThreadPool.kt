package site.zalnodor.model

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MyThreadPool {
    /**
     * Created on first use; with one thread, submitted tasks run one at a time in order.
     */
    val threadPool: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
}
