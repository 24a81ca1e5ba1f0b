/*
 * Stand-in host for the servers the app talks to (its web API and the three comic sites), which
 * can't be had here. One HTTPS server on this machine serves every host name; JVM settings
 * (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore) point those names and the certificate at it.
 * Built with the tests only; the tests and the README's start call start().
 */
package site.zalnodor.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    private var server: HttpsServer? = null

    /** Host name (without port) to the stand-in that serves it. */
    private val sites: Map<String, HttpHandler> by lazy {
        mapOf("xnweb-api.example" to WebApiStandIn, "xnweb.example" to WebApiStandIn) +
            ComicSitesStandIn.hosts.associateWith { ComicSitesStandIn }
    }

    @Synchronized
    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("standin.keystore")).use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val address = System.getProperty("standin.address", "127.0.0.1")
        server = HttpsServer.create(InetSocketAddress(address, 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> dispatch(exchange) }
            start()
        }
    }

    private fun dispatch(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(":")
        try {
            val site = sites[host]
            if (site == null) send(exchange, 404, "no such host: $host") else site.handle(exchange)
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, e.toString())
        } finally {
            exchange.close()
        }
    }

    fun send(exchange: HttpExchange, code: Int, body: ByteArray, contentType: String = "text/plain; charset=utf-8") {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    fun send(exchange: HttpExchange, code: Int, text: String, contentType: String = "text/plain; charset=utf-8") =
        send(exchange, code, text.toByteArray(), contentType)
}
