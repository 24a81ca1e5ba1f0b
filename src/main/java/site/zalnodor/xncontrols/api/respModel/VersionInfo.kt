/*
 * Describes an available app update: download link, size and whether the update is forced.
 */
package site.zalnodor.xncontrols.api.respModel

/**
 * The size is stored twice, as a number and as readable text.
 */
data class VersionInfo(
    val appId: String,
    val appVersionCode: Int,//更新版本code
    val appVersionName: String,//更新版本号
    val createTime: String,
    val downloadCount: Int,
    val fileDownloadUrl: String,//提供的应用下载地址
    val fileId: String,
    val fileSize: Int,//文件大小
    val fileSizeStr: String,//文件大小(可读)
    val forceUpdate: Boolean,//强制更新
    val id: String,
    val updateMessage: String//更新内容
)
