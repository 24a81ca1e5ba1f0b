/*
 * Stand-in for the three comic sites the app's strategies parse (StrategyYandanshe,
 * StrategyKuManwu, StrategyAcgHexie). It serves, from the comic data held below, the pages and
 * replies those strategies read: their selectors, KuManwu's chapter-list JSON and packed script,
 * and generated PNG images. A link listed in `brokenImages` answers 404; one a test puts in `held`
 * answers once its latch is opened.
 */
package site.zalnodor.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * handle rebuilds each request as an https link from the Host header, without its port, and the
 * path. Paths under /images/ get a 40×60 PNG coloured from the link's hash if it belongs to a
 * chapter held here and is not in brokenImages, otherwise a 404; a held link first waits on its
 * latch, for at most 30 seconds. Other paths go to the page builder for the host, any host but
 * yandanshe.com and kumanwu.example getting AcgHexie's; a null page answers 404 and a body
 * starting with "{" goes out as JSON. Yandanshe takes the chapter from the second path segment,
 * "1" when absent, and adds a paginator only to books of two or more chapters. KuManwu's book page
 * lists the first KUMANWU_LISTED chapters, /chapterlist/<id>/ returns the rest, and a chapter page
 * packs its image names, whose images are known only as /images/<book>-<chapter>/<name>.
 */
object ComicSitesStandIn : HttpHandler {
    val hosts = listOf("yandanshe.com", "kumanwu.example", "acghexie.example")

    class Chapter(val id: String, val name: String, val images: List<String>)
    class Book(val id: String, val name: String, val author: String, val chapters: List<Chapter>)

    /** Yandanshe: one post per book, one page per chapter (page 1 at /id/, page n at /id/n/). */
    val yandanshe = listOf(
        Book("14429", "星之旅人", "绘梨", listOf(
            Chapter("1", "1", imgs("https://yandanshe.com/images/14429/1-", 3)),
            Chapter("2", "2", imgs("https://yandanshe.com/images/14429/2-", 2))
        )),
        Book("14430", "断链测试", "无名", listOf(
            Chapter("1", "1", listOf(
                "https://yandanshe.com/images/14430/ok-1.png",
                "https://yandanshe.com/images/14430/missing.png",
                "https://yandanshe.com/images/14430/ok-2.png"
            ))
        ))
    )

    /** KuManwu: the first two chapters are on the book page, the rest only in the chapter-list JSON. */
    val kumanwu = Book("kmw58", "月下剑客", "青岚", (1..4).map { n ->
        Chapter("10$n", "第${n}话", (1..n + 1).map { "p0$it.png" })
    })
    const val KUMANWU_LISTED = 2
    /** A KuManwu book whose chapters all fit on its page, which then has no button to more. */
    val kumanwuShort = Book("kmw60", "晨光小记", "白夜", (1..2).map { n -> Chapter("60$n", "第${n}话", listOf("p01.png")) })
    private val kumanwuBooks = listOf(kumanwu, kumanwuShort)

    val acghexie = Book("hx7", "雾都侦探", "墨白", (1..3).map { n ->
        Chapter("70$n", "第${n}话", imgs("https://acghexie.example/images/hx7/70$n/", 2))
    })

    val brokenImages = setOf("https://yandanshe.com/images/14430/missing.png")
    val held = ConcurrentHashMap<String, CountDownLatch>()

    private fun imgs(prefix: String, count: Int) = (1..count).map { "$prefix$it.png" }

    override fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(":")
        val path = exchange.requestURI.path
        val url = "https://$host$path"
        if (path.startsWith("/images/")) {
            if (url in brokenImages || !knownImage(host, path)) {
                StandInServer.send(exchange, 404, "not found")
            } else {
                held[url]?.await(30, TimeUnit.SECONDS)
                StandInServer.send(exchange, 200, png(url), "image/png")
            }
            return
        }
        val body = when (host) {
            "yandanshe.com" -> yandanshePage(path)
            "kumanwu.example" -> kumanwuPage(path)
            else -> acghexiePage(path)
        }
        when {
            body == null -> StandInServer.send(exchange, 404, "not found")
            body.startsWith("{") -> StandInServer.send(exchange, 200, body, "application/json; charset=utf-8")
            else -> StandInServer.send(exchange, 200, body, "text/html; charset=utf-8")
        }
    }

    private fun knownImage(host: String, path: String): Boolean = when (host) {
        "kumanwu.example" -> kumanwuBooks.any { b -> b.chapters.any { c -> c.images.any { path == "/images/${b.id}-${c.id}/$it" } } }
        else -> (yandanshe + acghexie).any { b -> b.chapters.any { c -> "https://$host$path" in c.images } }
    }

    /** A small PNG whose colour follows the link, so each image differs. */
    private fun png(url: String): ByteArray {
        val image = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(url.hashCode() and 0xFFFFFF)
        g.fillRect(0, 0, 40, 60)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun page(body: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>"

    private fun yandanshePage(path: String): String? {
        val parts = path.trim('/').split("/")
        val book = yandanshe.firstOrNull { it.id == parts[0] } ?: return null
        val chapter = book.chapters.firstOrNull { it.id == parts.getOrElse(1) { "1" } } ?: return null
        val paging = if (book.chapters.size < 2) "" else book.chapters.joinToString("", "<div class=\"article-paginator\">", "</div>") {
            if (it == chapter) "<span class=\"post-page-numbers current\">${it.name}</span>"
            else "<a class=\"post-page-numbers\" href=\"${yandansheUrl(book, it)}\">${it.name}</a>"
        }
        return page(
            "<header><h1 class=\"article-title\">${book.name}</h1>" +
                "<div class=\"article-meta\"><span class=\"item item-author\">${book.author}</span></div></header>" +
                chapter.images.joinToString("", "<article class=\"article-content\">", "</article>") {
                    "<p><img src=\"data:image/gif;base64,R0lGODlhAQABAAAAACw=\" data-src=\"$it\"></p>"
                } + paging
        )
    }

    fun yandansheUrl(book: Book, chapter: Chapter) =
        if (chapter.id == "1") "https://yandanshe.com/${book.id}/" else "https://yandanshe.com/${book.id}/${chapter.id}/"

    private fun kumanwuPage(path: String): String? {
        val book = kumanwuBooks.firstOrNull { path.startsWith("/${it.id}/") || path == "/chapterlist/${it.id}/" } ?: return null
        if (path == "/chapterlist/${book.id}/") {
            val list = book.chapters.drop(KUMANWU_LISTED).joinToString(",") { "{\"id\":\"${it.id}\",\"name\":\"${it.name}\"}" }
            return "{\"code\":\"200\",\"data\":{\"list\":[$list]},\"message\":\"success\"}"
        }
        if (path == "/${book.id}/") {
            return page(
                "<div class=\"info\"><h1>${book.name}</h1><p class=\"subtitle\">作者：${book.author}</p>" +
                    (if (book.chapters.size <= KUMANWU_LISTED) "" else "<a class=\"btn-2\" href=\"/${book.id}/${book.chapters[0].id}.html\">开始阅读</a>") + "</div>" +
                    book.chapters.take(KUMANWU_LISTED).joinToString("", "<ul class=\"view-win-list\">", "</ul>") {
                        "<li><a href=\"/${book.id}/${it.id}.html\">${it.name}</a></li>"
                    }
            )
        }
        val chapter = book.chapters.firstOrNull { path == "/${book.id}/${it.id}.html" } ?: return null
        return page(
            "<div class=\"chaptitle\"><a href=\"/${book.id}/\" title=\"${book.name}\">${book.name}</a></div>" +
                "<h1 class=\"chaph1\">${chapter.name}</h1>" +
                "<div class=\"readerContainer\" data-id=\"${book.id}-${chapter.id}\"></div>" +
                "<script>var readerReady = true;</script>" +
                "<script>${pack("var imgKeys=\"${chapter.images.joinToString(",")}\"")}</script>"
        )
    }

    /**
     * Packs a script the way the site does: every word is replaced by its index in base 62 and the
     * words are passed along, for the page's function to put back. Words are 2+ characters and fewer
     * than 62, so no word reads as another's code.
     */
    fun pack(script: String): String {
        val words = Regex("\\w+").findAll(script).map { it.value }.distinct().toList()
        fun code(c: Int): String = (if (c < 62) "" else code(c / 62)) +
            (c % 62).let { if (it > 35) (it + 29).toChar().toString() else it.toString(36) }
        val packed = Regex("\\w+").replace(script) { code(words.indexOf(it.value)) }
        return "eval(function(p,a,c,k,e,d){e=function(c){return(c<a?'':e(parseInt(c/a)))+((c=c%a)>35?String.fromCharCode(c+29):c.toString(36))};" +
            "while(c--){if(k[c]){p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}" +
            "('${packed.replace("'", "\\'")}',62,${words.size},'${words.joinToString("|")}'.split('|'),0,{}))"
    }

    private fun acghexiePage(path: String): String? {
        val book = acghexie
        if (path == "/manhua/${book.id}/") {
            return page(
                "<div class=\"comic_deCon\"><h1>${book.name}</h1><ul class=\"comic_deCon_liO\">" +
                    "<li class=\"intro_athor_de\"><h3>${book.author}</h3></li></ul></div>" +
                    book.chapters.joinToString("", "<ul id=\"chapter-list-1\">", "</ul>") {
                        "<li><a href=\"https://acghexie.example/manhua/${book.id}/${it.id}.html\"><span class=\"list_con_zj\">${it.name}</span></a></li>"
                    }
            )
        }
        val chapter = book.chapters.firstOrNull { path == "/manhua/${book.id}/${it.id}.html" } ?: return null
        return page(
            "<div class=\"head_title\"><h1><a href=\"/manhua/${book.id}/\">${book.name}</a></h1><h2>${chapter.name}</h2></div>" +
                "<script>var chapterImages = [${chapter.images.joinToString(",") { "\"$it\"" }}];var pageTitle = \"${book.name}\";</script>"
        )
    }
}
