/*
 * Contract for a site strategy: fetch a page, pull its detail, images and chapter into a
 * ComicInfo, classify URLs as home or single pages, and parse a whole comic into several ComicInfo
 * objects.
 */
package site.zalnodor.xncomicdownloader.strategy

import org.jsoup.nodes.Document

interface InterfaceComicStrategy {
    fun getDoc(url: String): Document

    fun startParse(url: String): ComicInfo
    fun getImgList(doc: Document): List<ComicImgInfo>
    fun getComicDetail(doc: Document)
    fun getCurrentChapterNum(document: Document): String
    fun getComicInfo(doc: Document): ComicInfo

    fun isHomeUrl(url: String):Boolean

    fun isSingleUrl(url: String):Boolean
    fun startParseAll(url: String):List<ComicInfo>
}
