/*
 * Handles a site where each article is a paged post and not a chapter list. Every URL counts as
 * both home and single. startParseAll puts the parsed current page first and then adds one entry
 * for each page-number link. Images come from the data-src attributes of the article's paragraph
 * images.
 */
package site.zalnodor.xncomicdownloader.strategy

import org.jsoup.nodes.Document

class StrategyYandanshe(url: String) : BaseStrategy(url) {

    override fun getComicDetail(doc: Document) {
        val title = doc.select(".article-title").first().text()
        val author = doc.select("span.item.item-author").first().text()
        info.name = title
        info.author = author
    }

    override fun isHomeUrl(url: String): Boolean {
        return true
    }

    override fun isSingleUrl(url: String): Boolean {
        return true
    }

    override fun startParseAll(url: String): List<ComicInfo> {
        val doc = getDoc(url)
        getComicDetail(doc)
        // This local info hides the inherited one, so the loop uses this.info for name and author.
        val info = startParse(url)
        val list = mutableListOf<ComicInfo>()
        list.add(info)
        //在当前网页解析额外的页
        val children = doc.select("a.post-page-numbers")
        for (page in children) {
            val chapterUrl = page.attr("href")
            val orderTxt = page.text()
            val comicInfo = ComicInfo()
            comicInfo.url = chapterUrl
            comicInfo.chapter = orderTxt
            comicInfo.name = this.info.name
            comicInfo.author = this.info.author
            list.add(comicInfo)
        }
        return list
    }

    override fun getImgList(doc: Document): List<ComicImgInfo> {
        val imgList = doc.select(".article-content p img")
        var num = 0
        return imgList.map {
            // The URL is read from data-src, not src.
            val imgUrl = it.attr("data-src")
            ComicImgInfo(imgUrl, ++num, hashMapOf())
        }
    }

    override fun getCurrentChapterNum(doc: Document): String {
        val chapter =
            if (doc.select("span.post-page-numbers").isEmpty()) "1" else doc.select("span.post-page-numbers").first().text()
        return chapter
    }

}
