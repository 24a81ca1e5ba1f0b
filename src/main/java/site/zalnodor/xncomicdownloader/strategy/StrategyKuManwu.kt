/*
 * Collects chapters and images from a site that shows only part of its chapter list in the HTML
 * and serves the rest from a JSON endpoint. startParseAll fills the inherited info first, then
 * reads the chapter links in the page. If a "more" button is present, it fetches the remaining
 * chapters from the endpoint and appends them. getImgList passes values taken from the page into a
 * bundled script and parses the JSON array that comes back.
 */
package site.zalnodor.xncomicdownloader.strategy

import com.google.gson.Gson
import org.jsoup.nodes.Document
import site.zalnodor.xandroidutil.util.parseJsonToList
import site.zalnodor.xncontrols.utils.NetworkUtil

class StrategyKuManwu(domainUrl: String) : BaseStrategy(domainUrl) {
    /**
     * Prefixed to relative chapter hrefs, and used as the base of the chapter-list endpoint.
     */
    var domainUrl = domainUrl


    override fun startParseAll(url: String): List<ComicInfo> {
        val doc = getDoc(url)
        getComicDetail(doc)
        val list = mutableListOf<ComicInfo>()
        //在当前网页解析章节
        val children = doc.select("ul.view-win-list li a")
        for (chapter in children) {
            // An href of "/a/b.html" becomes domainUrl + "/a/b.html".
            val chapterUrl = domainUrl + chapter.attr("href")
            val orderTxt = chapter.text()
            val comicInfo = ComicInfo()
            comicInfo.url = chapterUrl
            comicInfo.chapter = orderTxt
            comicInfo.name = info.name
            comicInfo.author = info.author
            list.add(comicInfo)
        }
        // 判断是否还有更多章节,没有按钮时章节都已在当前网页
        var moreUrl = doc.select("a.btn-2").first()?.attr("href") ?: return list
        // For example, "/book/123/x" becomes "/book/123", which gives the endpoint domainUrl +
        // "/chapterlist/book/123/".
        moreUrl = moreUrl.substringBeforeLast("/")
        var getChapterUrl = "${domainUrl}/chapterlist${moreUrl}/"
        println(getChapterUrl)
        // If the request fails, the exception is printed and the chapters already read from the
        // page are still returned.
        try {
            val body = NetworkUtil.get(getChapterUrl, hashMapOf(), hashMapOf()).body
            if (body != null) {
                val json = body.string()
                println(json)
                val result = Gson().fromJson(json, KuManwuResult::class.java)
                // The code is compared as a string; any other value adds nothing, with no message.
                if (result.code == "200") {
                    val list1 = result.data.list
                    list.addAll(list1.map {
                        // The link is built from the url argument, not domainUrl: url + id +
                        // ".html".
                        val onceUrl = url + it.id
                        val orderTxt = it.name
                        val comicInfo = ComicInfo()
                        comicInfo.url = "${onceUrl}.html"
                        comicInfo.chapter = orderTxt
                        comicInfo.name = info.name
                        comicInfo.author = info.author
                        comicInfo
                    })
                }
            }
        } catch (e: Exception) {
            println("获取KuManwu更多章节接口请求失败.......")
            e.printStackTrace()
        }


        return list
    }


    override fun getImgList(doc: Document): List<ComicImgInfo> {
        // The data-id value becomes the second argument to start().
        val mangaId = doc.select("div.readerContainer").first().attr("data-id")
        // This is the first script containing "eval", or an empty string if none does.
        val script = doc.getElementsByTag("script").firstOrNull { it.html().contains("eval") }?.html() ?: ""
        // Keeps the text after the last "p}" up to the last ")" and prefixes it with
        // getMyVariable, so those arguments go to that function.
        val jsComic = "getMyVariable" + script.substringAfterLast("p}").substringBeforeLast(")") + ";"
        val engine = getJSEngine()
        // The bundled script must define getMyVariable and start, since both are called in this
        // engine.
        engine.eval(getResourceText("js/kumanwu.js"))
        // Quotes are removed and only the part after the first "=" is kept.
        val key = engine.eval(jsComic).toString().replace("\"", "").substringAfter("=")
        val json = engine.eval(
            """
            start('${key}','${mangaId}')
        """.trimIndent()
        )
        val chapterImages =
            parseJsonToList(json.toString(), String::class.java)
        // Images are numbered from index + 1, starting at 1.
        return chapterImages.mapIndexed { index, s -> ComicImgInfo(s, index + 1) }
    }

    override fun getCurrentChapterNum(doc: Document): String {
        return doc.select("h1.chaph1").first().text()
    }

    override fun getComicDetail(doc: Document) {
        if (urlType == 1) {
            val title = doc.select(".chaptitle a").first().attr("title")
            info.name = title
        } else {
            val title = doc.select("div.info h1").first().text()
            val author = doc.select("p.subtitle").first().text()
                .replace("作者：", "")
            info.name = title
            info.author = author
        }
    }

    override fun isHomeUrl(url: String): Boolean {
        return !isSingleUrl(url)
    }

    override fun isSingleUrl(url: String): Boolean {
        return url.endsWith("html")
    }

    /**
     * Gson maps the endpoint's JSON onto this shape, and only data.list's id and name are used.
     */
    data class KuManwuResult(
        val code: String,
        val `data`: Data,
        val message: String
    ) {
        data class Data(
            val list: List<KuManwuComic>
        ) {
            data class KuManwuComic(
                val id: String,
                val name: String
            )
        }
    }
}
