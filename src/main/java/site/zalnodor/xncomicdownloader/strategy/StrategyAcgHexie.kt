/*
 * Builds a comic's chapter list and per-chapter image lists from the site's HTML pages.
 * startParseAll loads a page and calls getComicDetail to fill the inherited info, then copies name
 * and author into one ComicInfo per child of "chapter-list-1". getImgList runs the page's own
 * scripts in a JavaScript engine and reads the image list back as JSON. A URL ending in "html"
 * counts as a single chapter, and any other URL counts as a home page.
 */
package site.zalnodor.xncomicdownloader.strategy

import org.jsoup.nodes.Document
import site.zalnodor.xandroidutil.util.parseJsonToList

class StrategyAcgHexie(domainUrl: String) : BaseStrategy(domainUrl) {
    override fun startParseAll(url: String): List<ComicInfo> {
        val doc = getDoc(url)
        // This must run before the loop, because each entry copies info.name and info.author.
        getComicDetail(doc)
        val list = mutableListOf<ComicInfo>()
        //在当前网页解析章节
        val children = doc.getElementById("chapter-list-1").children()
        for (chapter in children) {
            // The first link's href is stored as it is, with no domain prefix.
            val chapterUrl = chapter.getElementsByTag("a").first().attr("href")
            val orderTxt = chapter.select("span.list_con_zj").text()
            val comicInfo = ComicInfo()
            comicInfo.url = chapterUrl
            comicInfo.chapter = orderTxt
            comicInfo.name = info.name
            comicInfo.author = info.author
            list.add(comicInfo)
        }
        return list
    }

    override fun getImgList(doc: Document): List<ComicImgInfo> {
        val engine = getJSEngine()
        val scripts = doc.select("script")
        for (script in scripts) {
            // Matching scripts run in document order in the same engine, so later ones can use
            // variables that earlier ones defined.
            if (script.html().contains("chapterImages")) {
                engine.eval(script.html())
            }
        }
        // Stringifying moves the array into Kotlin as plain JSON text.
        val imgList = engine.eval("JSON.stringify(chapterImages)")
        val imgs =
            parseJsonToList(imgList.toString(), String::class.java)
        var num = 0
        // Because num is pre-incremented, numbering starts at 1: three URLs get 1, 2 and 3.
        return imgs.map {
            ++num
            ComicImgInfo(it, num, hashMapOf())
        }
    }

    override fun getCurrentChapterNum(doc: Document): String {
        return doc.select(".head_title h2").first().text()
    }

    override fun getComicDetail(doc: Document) {
        if (urlType == 1) {
            val title = doc.select(".head_title h1 a").first().text()
            info.name = title
        } else {
            val title = doc.select(".comic_deCon h1").first().text()
            val author = doc.select(".intro_athor_de h3").first().text()
            info.name = title
            info.author = author
        }
    }

    override fun isHomeUrl(url: String): Boolean {
        // The negation makes every URL exactly one of the two kinds.
        return !isSingleUrl(url)
    }

    override fun isSingleUrl(url: String): Boolean {
        return url.endsWith("html")
    }
}
