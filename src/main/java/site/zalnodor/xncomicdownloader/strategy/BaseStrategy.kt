/*
 * Base class for site strategies. It fetches a page with OkHttp, parses it with Jsoup and fills
 * one shared ComicInfo through the subclass hooks getComicDetail, getImgList and
 * getCurrentChapterNum. startParse stores the URL before the hooks run, and urlType later reads
 * that stored URL. Because info is one instance per strategy, repeated parses append to the same
 * imgList.
 */
package site.zalnodor.xncomicdownloader.strategy

import com.blankj.utilcode.util.ResourceUtils
import javax.script.ScriptEngine
import javax.script.ScriptEngineManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.File

abstract class BaseStrategy(var domain: String) : InterfaceComicStrategy {
    val manager: ScriptEngineManager by lazy {
        ScriptEngineManager()
    }

    fun getJSEngine(): ScriptEngine {
        return manager.getEngineByName("rhino")
    }

    val info = ComicInfo()
    fun getResourceText(path: String): String {
        // If reading the asset throws, the same relative path is read from a fixed directory on
        // disk instead.
        return try {
           ResourceUtils.readAssets2String(path)
        } catch (e: Exception) {
            File("D:\\project\\android\\xncommic-android\\app\\src\\main\\assets", path).readText()
        }
    }

    override fun getDoc(url: String): Document {
        val client: OkHttpClient = OkHttpClient()
        val request: Request = Request.Builder()
            .url(url)
            .method("GET", null).build()
        val call = client.newCall(request)
        // execute() blocks the calling thread, so getDoc must run off the main thread.
        val response = call.execute()
        return Jsoup.parse(response.body?.string())
    }

    override fun startParse(url: String): ComicInfo {
        val doc = getDoc(url)
        info.url = url
        return getComicInfo(doc)
    }

    override fun getComicInfo(doc: Document): ComicInfo {
        getComicDetail(doc)
        getImgList(doc).apply {
            info.imgList.addAll(this)
        }
        info.chapter = getCurrentChapterNum(doc)
        return info
    }

    /**
     * This is 1 when isSingleUrl accepts the last parsed URL and 2 otherwise.
     */
    val urlType: Int
        get() = if (isSingleUrl(info.url)) 1 else 2

}
