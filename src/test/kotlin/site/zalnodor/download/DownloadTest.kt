/*
 * Tests the list downloader, both download engines and the task worker against a local HttpServer
 * on 127.0.0.1. The server serves fixed byte arrays by path and honours an open-ended Range
 * header, except on /whole. It records each path, range and Authorization header so tests can
 * check what the client sent. /slow stalls after its first 4096 bytes until the release latch
 * opens, which gives the pause test a window, and /trickle is slow enough for a speed reading.
 * Asynchronous tests wait on CountDownLatches with timeouts, so a hung download fails the test
 * instead of blocking it.
 */
package site.zalnodor.download

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import site.zalnodor.config.KxDownloadConfig
import site.zalnodor.engine.DownloadConfig
import site.zalnodor.engine.DownloadStatus
import site.zalnodor.engine.HttpConnectionEngine
import site.zalnodor.engine.OkhttpEngine
import site.zalnodor.model.DownloadListMessage
import site.zalnodor.model.DownloadMessage
import site.zalnodor.model.HttpParam
import site.zalnodor.model.MyThreadPool
import site.zalnodor.model.TimeoutDns
import site.zalnodor.model.TaskListMessage

class DownloadTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Seeded Random gives the same bytes on every run. The sizes are 30000, 50000, 20000, 20000
     * and 10000. /trickle's 20000 is a multiple of the 1000-byte chunk that its loop always
     * writes.
     */
    private val files = mapOf("/a" to Random(1).nextBytes(30000), "/b" to Random(2).nextBytes(50000), "/slow" to Random(3).nextBytes(20000), "/trickle" to Random(4).nextBytes(20000), "/whole" to Random(5).nextBytes(10000))
    /**
     * Synchronized lists, because the handler appends from the server's pool threads while the
     * test thread reads them.
     */
    private val ranges = Collections.synchronizedList(mutableListOf<String>())
    private val hits = Collections.synchronizedList(mutableListOf<String>())
    private val rangeAuth = Collections.synchronizedList(mutableListOf<String?>())
    /**
     * Opened by stopServer as well, so a /slow handler never outlives its test by the full ten
     * seconds.
     */
    private val release = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // Port 0 asks the system for a free port. base is built from the port that was actually
        // bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            try {
                hits.add(ex.requestURI.path)
                val data = files[ex.requestURI.path]
                val range = ex.requestHeaders.getFirst("Range")
                if (data == null) {
                    ex.sendResponseHeaders(404, -1)
                } else if (range != null && ex.requestURI.path != "/whole") {
                    ranges.add(range)
                    rangeAuth.add(ex.requestHeaders.getFirst("Authorization"))
                    // Only the form bytes=N- is parsed. For example, "bytes=20000-" gives from =
                    // 20000.
                    val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                    // A start at or past the end gets 416 with no body. The engine test relies on
                    // this for a file that is already complete.
                    if (from >= data.size) {
                        ex.sendResponseHeaders(416, -1)
                    } else {
                        // For /b from 20000, this sends "bytes 20000-49999/50000" and a 30000-byte
                        // body.
                        ex.responseHeaders.add("Content-Range", "bytes $from-${data.size - 1}/${data.size}")
                        ex.sendResponseHeaders(206, (data.size - from).toLong())
                        ex.responseBody.write(data, from, data.size - from)
                    }
                } else {
                    ex.sendResponseHeaders(200, data.size.toLong())
                    if (ex.requestURI.path == "/slow") {
                        // half is sent, the rest waits until the test releases it
                        ex.responseBody.write(data, 0, 4096)
                        ex.responseBody.flush()
                        release.await(10, TimeUnit.SECONDS)
                        ex.responseBody.write(data, 4096, data.size - 4096)
                    } else if (ex.requestURI.path == "/trickle") {
                        // 1000 bytes every 100 ms, about two seconds in all
                        for (from in data.indices step 1000) {
                            ex.responseBody.write(data, from, 1000)
                            ex.responseBody.flush()
                            Thread.sleep(100)
                        }
                    } else {
                        ex.responseBody.write(data)
                    }
                }
            } catch (e: IOException) {
            } finally {
                // Closing in finally ends every exchange, including one whose client went away
                // mid-body, as a paused download does.
                ex.close()
            }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        // Opened before the server stops, so a handler blocked on /slow can return.
        release.countDown()
        server.stop(0)
    }

    @Test
    fun listDownloadReportsItemsErrorsAndFinishInOrder() {
        // With two threads, at most two of the three items download at once.
        KxDownloader.useConfig(KxDownloadConfig.Builder().setMaxThreadCount(2).build())
        val events = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        var result: DownloadListMessage? = null
        // /missing is answered 404, so one item must end in the error list while the others
        // finish.
        val items = listOf("/a", "/missing", "/b").map { Triple("$base$it", File(tmp.root, "img$it.jpg"), HttpParam()) }
        KxDownloader.startDownloadList(items) {
            onBefore { events += "before" }
            onItemBefore { events += "itemBefore ${it.url}" }
            onItemFinish { events += "itemFinish ${it.url}" }
            onItemError { msg, _ -> events += "itemError ${msg.url}" }
            onProgress { events += "progress ${it.finishList.size + it.errorList.size}" }
            onFinish { events += "finish"; result = it; done.countDown() }
        }
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertEquals("before", events.first())
        assertEquals("finish", events.last())
        assertEquals(1, events.count { it == "finish" })
        // Each item adds exactly one progress call, finished or failed, so the count runs 1, 2, 3.
        assertEquals(listOf("progress 1", "progress 2", "progress 3"), events.filter { it.startsWith("progress") })
        for ((url) in items) {
            val end = events.indexOfFirst { it == "itemFinish $url" || it == "itemError $url" }
            // For each URL, its itemBefore must come before its own finish or error event.
            assertTrue(events.indexOf("itemBefore $url") in 0 until end)
        }
        val message = result!!
        assertEquals(1.0, message.progress, 0.0)
        assertEquals(setOf("$base/a", "$base/b"), message.finishList.map { it.url }.toSet())
        assertEquals(listOf("$base/missing"), message.errorList.map { it.url })
        assertEquals(DownloadStatus.ERROR, message.errorList[0].downloadStatus)
        assertTrue(message.exceptionList[0].message!!.contains("404"))
        for (msg in message.finishList) {
            val bytes = files[msg.url.removePrefix(base)]!!
            assertArrayEquals(bytes, msg.file.readBytes())
            assertEquals(bytes.size.toLong(), msg.fileSize)
            assertEquals(100.0, msg.percent!!, 0.0)
            assertEquals(DownloadStatus.FINISH, msg.downloadStatus)
        }
    }

    @Test
    fun okhttpEnginePausesAndResumesWithRange() {
        // one thread: the resumed run starts only after the paused one has stopped
        DownloadConfig.maxThreadCount = 1
        val engine = OkhttpEngine()
        val file = File(tmp.root, "slow.jpg")
        val paused = CountDownLatch(1)
        val finished = CountDownLatch(1)
        var pausedAt = 0L
        var speed: String? = null
        // The paused.count check makes only the first progress callback record the size and pause
        // the task.
        val taskId = engine.startDownload("$base/slow", file) {
            onProgress {
                speed = it.speed
                if (paused.count == 1L) {
                    pausedAt = it.hasDownloadSize!!
                    engine.pauseTask(it.id)
                    paused.countDown()
                }
            }
            onFinish { finished.countDown() }
        }
        assertTrue(paused.await(10, TimeUnit.SECONDS))
        // A paused task moves out of the download queue and into pauseList under its own id.
        assertEquals(listOf(taskId), engine.pauseList.map { it.taskId })
        assertTrue(engine.downloadQueue.isEmpty())
        engine.resumeTask(taskId)
        assertTrue(finished.await(10, TimeUnit.SECONDS))
        // Exactly one Range request is expected: the first request carried none, and the resumed
        // one starts at the recorded size.
        assertEquals(listOf("bytes=$pausedAt-"), ranges)
        assertArrayEquals(files["/slow"], file.readBytes())
        assertTrue(engine.pauseList.isEmpty() && engine.downloadQueue.isEmpty())
        assertTrue(speed!!.endsWith("B/s"))

        // a file already complete is answered 416 and reported finished
        val again = CountDownLatch(1)
        // The same engine and file are used again. Only onFinish is set, so any other outcome
        // shows up as the latch timing out.
        engine.startDownload("$base/slow", file) { onFinish { again.countDown() } }
        assertTrue(again.await(10, TimeUnit.SECONDS))
        assertArrayEquals(files["/slow"], file.readBytes())
    }

    @Test
    fun taskWorkerSendsThrowingItemsToError() {
        val single = mutableListOf<String>()
        // onItemFinish throws, so the item is reported to onItemError with that exception, and no
        // finish entry is added.
        KxTaskWorker.startTask(1) {
            onItemBefore { single += "before $it" }
            onItemProgress { single += "progress $it" }
            onItemFinish { throw IllegalStateException("boom") }
            onItemError { data, e -> single += "error $data ${e.message}" }
        }
        assertEquals(listOf("before 1", "progress 1", "error 1 boom"), single)

        val seq = mutableListOf<String>()
        KxTaskWorker.startTaskListSequence(listOf(1, 2, 3)) {
            onBefore { seq += "before" }
            onItemProgress { if (it == 2) throw IllegalStateException() }
            onItemFinish { seq += "finish $it" }
            onItemError { data, _ -> seq += "error $data" }
            onProgress { seq += "progress ${it.finishList}${it.errorList} ${it.progress}" }
            onFinish { seq += "done" }
        }
        // Items run one at a time, with progress reported before the first item and after each one
        // as a fraction done. Item 2 throws in progress, so it goes to errors without reaching
        // finish, which gives 1/3, 2/3 and then 1.0.
        assertEquals(listOf("before", "progress [][] 0.0", "finish 1", "progress [1][] ${1 / 3.0}", "error 2",
            "progress [1][2] ${2 / 3.0}", "finish 3", "progress [1, 3][2] 1.0", "done"), seq)

        val done = CountDownLatch(1)
        var result: TaskListMessage<Int>? = null
        // Two threads, so finishList is sorted before comparing. The throw in onItemFinish puts
        // item 3 in errorList.
        KxTaskWorker.startTaskList(listOf(1, 2, 3, 4), 2) {
            onItemFinish { if (it == 3) throw IllegalStateException() }
            onFinish { result = it; done.countDown() }
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 4), result!!.finishList.sorted())
        assertEquals(listOf(3), result!!.errorList)
    }

    @Test
    fun taskListRunsOnItsPoolAndFinishesOnceAfterEveryItem() {
        val running = java.util.concurrent.atomic.AtomicInteger()
        val most = java.util.concurrent.atomic.AtomicInteger()
        val progress = Collections.synchronizedList(mutableListOf<Double>())
        val finishes = java.util.concurrent.atomic.AtomicInteger()
        val done = CountDownLatch(1)
        var result: TaskListMessage<Int>? = null
        KxTaskWorker.startTaskList((1..1000).toList(), 3) {
            // running counts the items between before and finish or error, and most keeps its
            // peak, which must stay at or under the pool size of 3.
            onItemBefore { most.accumulateAndGet(running.incrementAndGet(), ::maxOf) }
            // The ten multiples of 100 fail, leaving 990 finished.
            onItemProgress { if (it % 100 == 0) throw IllegalStateException() }
            onItemFinish {
                if (it % 10 == 0) Thread.sleep(1)
                running.decrementAndGet()
            }
            onItemError { _, _ -> running.decrementAndGet() }
            onProgress { progress += it.progress }
            onFinish { result = it; finishes.incrementAndGet(); done.countDown() }
        }
        assertTrue(done.await(20, TimeUnit.SECONDS))
        // Waiting after done gives a second onFinish time to show up in finishes.
        Thread.sleep(200)
        assertEquals(1, finishes.get())
        assertTrue(most.get() <= 3)
        assertEquals(990, result!!.finishList.size)
        assertEquals(10, result!!.errorList.size)
        // The exact list requires one onProgress call per item, each with a count one higher than
        // the last, even though items end on three threads.
        assertEquals((1..1000).map { it / 1000.0 }, progress)
    }

    @Test
    fun httpConnectionEngineDownloadsFile() {
        // The dir subfolder does not exist yet, so the download must create it.
        val file = File(tmp.root, "dir/a.jpg")
        var last: DownloadMessage? = null
        var finished = false
        HttpConnectionEngine().startDownload("$base/a", file) {
            onProgress { last = it }
            onFinish { finished = true }
        }
        // Checked with no latch, so this engine's startDownload finishes and calls back before it
        // returns.
        assertTrue(finished)
        assertArrayEquals(files["/a"], file.readBytes())
        assertEquals(30000L, last!!.hasDownloadSize)
        assertEquals(100.0, last!!.percent!!, 0.0)
    }

    @Test
    fun httpConnectionEngineStartsEachTaskAfreshOnOneInstance() {
        val engine = HttpConnectionEngine()
        val errors = mutableListOf<String>()
        for (path in listOf("/missing", "/gone")) {
            engine.startDownload("$base$path", File(tmp.root, "x.jpg")) { onError { msg, _ -> errors += msg.url } }
        }
        assertEquals(listOf("$base/missing", "$base/gone"), errors)
        // Each failing URL is requested three times. The second task's count starts over on the
        // same engine.
        assertEquals(listOf("/missing", "/missing", "/missing", "/gone", "/gone", "/gone"), hits)

        engine.startDownload("$base/b", File(tmp.root, "b.jpg")) {}
        val file = File(tmp.root, "trickle.jpg")
        var last: DownloadMessage? = null
        engine.startDownload("$base/trickle", file) { onProgress { last = it } }
        assertArrayEquals(files["/trickle"], file.readBytes())
        // The body takes about two seconds, so the final speed must be above zero.
        assertEquals(1.0, last!!.progress!!, 0.0)
        assertTrue(last!!.speed != "0B/s")
    }

    @Test
    fun httpConnectionEngineWritesJustWhatTheServerSends() {
        val engine = HttpConnectionEngine()
        // an older, longer file is cut to the new length
        val a = File(tmp.root, "a.jpg").apply { writeBytes(ByteArray(40000)) }
        engine.startDownload("$base/a", a) {}
        // The result is exactly 30000 bytes, so the extra zeros from the older file are gone.
        assertArrayEquals(files["/a"], a.readBytes())
        // a server that ignores the range sends the whole file, which is written from 0
        val whole = File(tmp.root, "whole.jpg").apply { writeBytes(files["/whole"]!!.copyOf(5000)) }
        engine.startDownload("$base/whole", whole) {}
        // A 200 answer means the whole body is written from offset 0, not appended after the 5000
        // bytes already there.
        assertArrayEquals(files["/whole"], whole.readBytes())
        // the resume request carries the caller's headers
        val b = File(tmp.root, "b.jpg").apply { writeBytes(files["/b"]!!.copyOf(20000)) }
        engine.startDownload("$base/b", b, HttpParam(hashMapOf("Authorization" to "t"))) {}
        assertArrayEquals(files["/b"], b.readBytes())
        // This is the only range logged in the test. The longer /a file was fetched with no Range
        // header, and /whole's range is not logged by the handler.
        assertEquals(listOf("bytes=20000-"), ranges)
        assertEquals(listOf("t"), rangeAuth)
    }

    @Test
    fun dnsLookupsDoNotWaitBehindOneThatHangs() {
        val hung = CountDownLatch(1)
        // Holds a MyThreadPool thread for up to ten seconds while TimeoutDns(1) looks up
        // localhost.
        MyThreadPool.threadPool.submit { hung.await(10, TimeUnit.SECONDS) }
        try {
            assertTrue(TimeoutDns(1).lookup("localhost").isNotEmpty())
        } finally {
            // Released in finally, so the pool thread is freed even if the assertion fails.
            hung.countDown()
        }
    }
}
