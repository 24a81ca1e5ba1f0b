/*
 * Returns the text of plugins.json from the app assets; if that read throws, it reads a file of
 * the same name from a fixed disk path instead.
 */
package site.zalnodor.xncomicdownloader.utils

import java.io.File

object ResourceUtils {

    fun getPluginJson() : String {
        try {
            return com.blankj.utilcode.util.ResourceUtils.readAssets2String("plugins.json")
        } catch (e : Exception) {
            return  File("D:\\project\\android\\xncommic-android\\app\\src\\main\\assets\\plugins.json").readText()
        }
    }
}
