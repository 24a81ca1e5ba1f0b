package site.zalnodor.model

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MyThreadPool {
    /**
     * Created on first use; each task gets an idle or a new thread, so one that hangs does not hold
     * up the rest.
     */
    val threadPool: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }
}
