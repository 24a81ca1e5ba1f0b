/*
 * Gets a file name from the end of a URL and formats bytes per second in binary units.
 */
package site.zalnodor.util

class DownloadUtil{
    companion object{
        fun getFileNameFromUrl(url:String):String{
            // Returns the whole string if it has no slash, and an empty string if it ends with
            // one.
            return url.substringAfterLast("/")
        }
        const val sizeB = 1 shl 10
        const val sizeKB = 1 shl 20
        const val sizeMB = 1 shl 30

        /**
         * For example, 1536 is at least 1024 but below 1 shl 20, so 1536 ushr 10 gives "1K/s".
         * Results are rounded down.
         */
        fun speedToString(bytes: Int):String{
            return if (bytes==0){
                "0B/s"
            } else if(bytes<sizeB){
                "$bytes"+"B/s"
            } else if(bytes<sizeKB){
                "${bytes ushr 10}K/s"
            }else if(bytes<sizeMB){
                "${bytes ushr 20}M/s"
            }else {
                "${bytes ushr 30}G/s"
            }
        }
    }
}
