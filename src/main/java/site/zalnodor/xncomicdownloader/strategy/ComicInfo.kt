/*
 * A mutable record of one parsed comic that a strategy fills in field by field.
 */
package site.zalnodor.xncomicdownloader.strategy

class ComicInfo {
    var url = ""
    var name = ""
    var otherName = ""
    var chapter = ""
    var author = ""
    var introduction = ""
    var imgList: ArrayList<ComicImgInfo> = ArrayList()

    /**
     * A numeric chapter such as "007" gives "name - 第7话", and a chapter that is not a number, such
     * as "番外", falls back to "name - 番外".
     */
    fun getComicName(): String {
        return try {
            val chapterNum = chapter.toInt()
            "${name} - 第${chapterNum}话"
        } catch (e: Exception) {
            "${name} - ${chapter}"
        }
    }

    override fun toString(): String {
        return "ComicInfo(name='$name', otherName='$otherName', author='$author', introduction='$introduction', imgList=$imgList)"
    }
}
