package site.zalnodor.xncomicdownloader.strategy

/**
 * 解析参数
 */
data class ParseParam(
        val url:String,
        val mode:Int,
        val comicInfo: ComicInfo
)
