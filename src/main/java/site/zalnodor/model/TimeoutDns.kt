/*
 * Gives OkHttp name resolution with a time limit. The lookup runs on the shared cached pool, and
 * the caller waits at most timeout seconds.
 */
package site.zalnodor.model

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import okhttp3.Dns

class TimeoutDns (private val timeout: Long) : Dns {
    private val timeUnit = TimeUnit.SECONDS
    override fun lookup(hostname: String) : List<InetAddress> {
        // resolve on a pool thread so the lookup can be abandoned after the timeout
        val task = FutureTask {
            InetAddress.getAllByName(hostname).toList()
        }
        try {
            MyThreadPool.threadPool.submit { task.run() }
            // A timeout, a lookup error or an interrupt all go to the catch, which cancels the
            // lookup and throws UnknownHostException.
            return task.get(timeout, timeUnit)
        } catch (e: Exception) {
            task.cancel(true)
            e.printStackTrace()
            throw UnknownHostException("DNS resolution failed for $hostname")
        }
    }
}
