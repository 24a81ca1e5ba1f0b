/*
 * Links comic parsing, image download and output. A URL is matched to a site plugin whose strategy
 * parses it, the chapter's images are downloaded through KxDownloader into one folder per chapter,
 * and the files are then packed into a single pdf or zip. Every path comes from getImgDir and
 * getImgFileName, so download, packing and the error log all agree on where each image lives.
 */
package site.zalnodor.xncomicdownloader.utils

import com.apkfuns.logutils.LogUtils
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import site.zalnodor.download.KxDownloader
import site.zalnodor.listener.ListDownloadListenerBuilder
import site.zalnodor.model.DownloadMessage
import site.zalnodor.model.HttpParam
import site.zalnodor.xncomicdownloader.constant.GlobalSettingData
import site.zalnodor.xncomicdownloader.strategy.ComicImgInfo
import site.zalnodor.xncomicdownloader.strategy.ComicInfo

object ComicUtil {
    const val UNKNOWN_SITE = "暂不支持该网站,请查看图源列表"
    const val EMPTY_RESULT = "似乎没成功获取到数据..."

    /**
     * The plugin list is read once, on first use.
     */
    val pluginManager: PluginManager by lazy {
        PluginManager(ResourceUtils.getPluginJson())
    }

    /**
     * 解析单话漫画
     * An unknown site throws IllegalArgumentException.
     */
    fun startParseComicUrl(url: String): ComicInfo {
        val plugin = pluginManager.findPlugin(url) ?: throw IllegalArgumentException(UNKNOWN_SITE)
        return plugin.createStrategy().startParse(url)
    }

    /**
     * 按模式解析漫画地址
     * Mode 1 (the whole book) gives the chapter list as type 1, any other mode the one chapter as
     * type 2.
     * Blocking: call it off the main thread.
     */
    fun startParseComicUrl(
        url: String,
        mode: Int,
        onError: (String) -> Unit,
        callback: (Int, List<ComicInfo>) -> Unit
    ) {
        val plugin = pluginManager.findPlugin(url)
        // For an unknown site, onError is called and callback is not.
        if (plugin == null) {
            onError(UNKNOWN_SITE)
            return
        }
        // Any exception from parsing becomes one onError message, built from its text or, when
        // that is null, the exception's class name.
        val list = try {
            if (mode == 1) {
                plugin.createStrategy().startParseAll(url)
            } else {
                listOf(plugin.createStrategy().startParse(url))
            }
        } catch (e: Exception) {
            LogUtils.e("解析失败 $url ${e.message}")
            onError("解析失败: ${e.message ?: e.javaClass.simpleName}")
            return
        }
        // Mode 1 passes the list on even when it is empty; other modes check the single chapter
        // for images first.
        if (mode == 1) {
            callback(1, list)
        } else if (list.first().imgList.isEmpty()) {
            onError(EMPTY_RESULT)
        } else {
            callback(2, list)
        }
    }

    /**
     * Downloads every image of the chapter into its image folder, reporting through the listener.
     */
    fun startDownload(comicInfo: ComicInfo, listDownloadListenerBuilder: (ListDownloadListenerBuilder.() -> Unit)) {
        val dir = getImgDir(comicInfo)
        dir.mkdirs()
        // Each image gets a target file named from its sort number and URL extension, and keeps
        // its own request headers.
        val list = comicInfo.imgList.map {
            Triple(it.url, File(dir, getImgFileName(it)), HttpParam(it.header))
        }
        // Returns once the items are handed off; completion comes only through the listener.
        KxDownloader.startDownloadList(list, listDownloadListenerBuilder)
    }

    /**
     * Joins the downloaded images, in sort order, into a pdf (outputFileType 1, one page an image)
     * or a zip (2) beside the image folder, which is deleted when autoDelete is on.
     */
    fun convertImg2File(comicInfo: ComicInfo): File {
        val dir = getImgDir(comicInfo)
        // Sorted by sort so pages follow reading order; missing or empty files are skipped, so
        // failed images leave gaps rather than errors.
        val images = comicInfo.imgList.sortedBy { it.sort }
            .map { File(dir, getImgFileName(it)) }
            .filter { it.exists() && it.length() > 0 }
        // Any value other than 2 gives a pdf.
        val isZip = GlobalSettingData.outputFileType.getCurrentValue() == 2
        // The output sits in the comic folder, named after the chapter folder; for example, folder
        // Ch1 gives Ch1.pdf.
        val outputFile = File(dir.parentFile, "${dir.name}.${if (isZip) "zip" else "pdf"}")
        // With no images, nothing is written, yet the path is still returned and the folder can
        // still be deleted below.
        if (images.isNotEmpty()) {
            if (isZip) {
                ZipOutputStream(FileOutputStream(outputFile)).use { zip ->
                    images.forEach {
                        // Entries take the image file names, such as 0001.jpg, flat at the zip
                        // root.
                        zip.putNextEntry(ZipEntry(it.name))
                        it.inputStream().use { input -> input.copyTo(zip) }
                        zip.closeEntry()
                    }
                }
            } else {
                val document = Document()
                document.setMargins(0f, 0f, 0f, 0f)
                PdfWriter.getInstance(document, FileOutputStream(outputFile))
                images.forEachIndexed { index, file ->
                    val image = Image.getInstance(file.path)
                    // Margins are zero and each page takes its image's size, so every image fills
                    // its page at full size.
                    document.setPageSize(Rectangle(image.width, image.height))
                    // The first page size has to be set before open; later sizes take effect at
                    // newPage.
                    if (index == 0) document.open() else document.newPage()
                    image.setAbsolutePosition(0f, 0f)
                    document.add(image)
                }
                document.close()
            }
        }
        // Only true deletes the folder, and it does so whether or not packing wrote anything.
        if (GlobalSettingData.autoDelete.getCurrentValue() == true) {
            dir.deleteRecursively()
        }
        return outputFile
    }

    /**
     * Writes the links that failed into a txt file in the chapter's image folder.
     */
    fun outputErrorFileLog(comicInfo: ComicInfo, errorList: List<DownloadMessage>) {
        val dir = getImgDir(comicInfo)
        dir.mkdirs()
        // One failed URL per line; writing replaces any earlier log.
        File(dir, "下载失败的图片链接.txt").writeText(errorList.joinToString("\n") { it.url })
    }

    /**
     * 图片目录: 下载目录/漫画名/章节名
     */
    fun getImgDir(comicInfo: ComicInfo): File {
        return File(
            File(GlobalSettingData.downloadDir.getCurrentValue(), safeName(comicInfo.name)),
            safeName(comicInfo.getComicName())
        )
    }

    private fun getImgFileName(img: ComicImgInfo): String {
        // The extension is the text after the last dot of the last path segment with the query
        // removed, or jpg when there is no dot; for example, a/b.png?x=1 gives png, and a/b gives
        // jpg.
        val ext = img.url.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "jpg")
        // Sort is zero-padded to four digits, so 7 gives 0007.png and names sort in page order.
        return "%04d.%s".format(img.sort, ext)
    }

    /**
     * Characters not allowed in file names become underscores, so a:b? gives a_b_, and the ends
     * are trimmed.
     */
    private fun safeName(name: String) = name.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim()
}
