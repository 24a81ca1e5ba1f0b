/*
 * Key names for the settings held in GlobalSettingData.
 */
package site.zalnodor.xncomicdownloader.constant

object GlobalConstant {
    const val DOWNLOAD_DIR = "downloadDir"
    const val OUTPUT_FILE_TYPE = "outputFileType"
    const val AUTO_DELETE = "autoDelete"
}
