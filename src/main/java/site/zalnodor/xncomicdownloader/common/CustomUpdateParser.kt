/*
 * Turns the update server's JSON reply into an XUpdate UpdateEntity. Both parseJson overloads
 * delegate to toEntity. toEntity reads the reply as MyRespData<VersionInfo> with Gson. When the
 * code is 200, it copies the version fields, sets hasUpdate by comparing the server's version code
 * with the installed one, and sends the download to the app's external files directory with a
 * notification. Any other code yields an entity that reports no update.
 */
package site.zalnodor.xncomicdownloader.common

import android.content.Context

import com.google.gson.Gson
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.listener.IUpdateParseCallback
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.xuexiang.xupdate.utils.UpdateUtils

import java.lang.reflect.Type

import site.zalnodor.xncontrols.api.ParameterizedTypeImpl
import site.zalnodor.xncontrols.api.respModel.MyRespData
import site.zalnodor.xncontrols.api.respModel.VersionInfo

class CustomUpdateParser(val context: Context) : IUpdateParser {
    override fun parseJson(json: String?): UpdateEntity {
        // A null json throws NullPointerException here instead of producing an entity.
        return toEntity(json!!)
    }

    override fun parseJson(json: String?, callback: IUpdateParseCallback?) {
        callback?.onParseResult(toEntity(json!!))
    }

    /**
     * Although the parser claims to be asynchronous, the callback overload parses on the calling
     * thread and invokes the callback before returning.
     */
    override fun isAsyncParser(): Boolean {
        return true
    }

    private fun toEntity(json: String): UpdateEntity {
        // The generic type is built by hand because MyRespData<VersionInfo> loses its type
        // argument to erasure, and Gson would otherwise not know to deserialize data as
        // VersionInfo.
        val type: Type =
            ParameterizedTypeImpl(MyRespData::class.java, arrayOf<Type>(VersionInfo::class.java))
        val respData = Gson().fromJson<MyRespData<VersionInfo>>(json, type)
        val updateEntity = UpdateEntity()
        if (respData.code == 200) {
            val data: VersionInfo = respData.data
            val versionCode = UpdateUtils.getVersionCode(context)
            updateEntity.setForce(data.forceUpdate)
            updateEntity.setVersionCode(data.appVersionCode)
            updateEntity.setVersionName(data.appVersionName)
            updateEntity.setUpdateContent(data.updateMessage)
            // Strictly greater: with 5 installed, a server code of 6 reports an update, while 5 or
            // 4 reports none.
            updateEntity.setHasUpdate(data.appVersionCode > versionCode)
            updateEntity.downLoadEntity.setDownloadUrl(data.fileDownloadUrl)
            // getExternalFilesDir returns null when shared storage is unavailable, and the cache
            // dir is then set to null.
            updateEntity.downLoadEntity.setCacheDir(context.getExternalFilesDir(null)?.getPath())
            updateEntity.downLoadEntity.setShowNotification(true)
        } else {
            updateEntity.setHasUpdate(false)
        }
        return updateEntity
    }
}
