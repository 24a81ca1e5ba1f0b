/*
 * Holds one image URL with a sort number and a string header map that defaults to empty.
 */
package site.zalnodor.xncomicdownloader.strategy

data class ComicImgInfo(var url: String, var sort: Int, var header: HashMap<String, String> = HashMap())
