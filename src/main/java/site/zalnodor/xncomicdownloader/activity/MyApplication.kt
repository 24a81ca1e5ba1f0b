/*
 * Sets up app-wide libraries once, when the process starts. These are the LitePal database,
 * DialogX, XUpdate checking by GET through an OkHttp-based service, Baidu statistics, file
 * logging, default LoadingAndRetryManager layouts and the KxDownloader config. The download thread
 * count is read from GlobalData here, when the config is built.
 */
package site.zalnodor.xncomicdownloader.activity

import android.app.Application
import androidx.multidex.MultiDex
import com.apkfuns.log2file.LogFileEngineFactory
import com.apkfuns.logutils.LogUtils
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.PathUtils
import com.kongzue.dialogx.DialogX
import com.xuexiang.xupdate.XUpdate
import org.litepal.LitePal
import site.zalnodor.config.KxDownloadConfig
import site.zalnodor.download.KxDownloader
import site.zalnodor.statusmanager.LoadingAndRetryManager
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.common.OKHttpUpdateHttpService
import site.zalnodor.xncomicdownloader.constant.GlobalData

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // litepal初始化
        LitePal.initialize(this)
        // Opens the database now instead of at the first query.
        LitePal.getDatabase()
        // dialogx 初始化
        DialogX.init(this)
        //检测更新
        XUpdate.get()
            .debug(true)
            .isWifiOnly(false)                                               //不限于wifi下检查版本更新
            .isGet(true)                                                     //使用get请求检查版本
            .isAutoMode(false)                                              //非自动模式
            .supportSilentInstall(true)
            .setIUpdateHttpService(OKHttpUpdateHttpService())
            .init(this)

        //百度统计
        StatService.autoTrace(this, true, false)
        //本地日志
        LogUtils.getLog2FileConfig().configLogFileEngine(LogFileEngineFactory(this))
        // Log files are written under the app's external cache directory.
        LogUtils.getLog2FileConfig().configLog2FilePath(PathUtils.getExternalAppCachePath())
        LogUtils.getLog2FileConfig().configLog2FileEnable(true)
        // These static layout ids must be set before any screen uses the manager.
        LoadingAndRetryManager.BASE_RETRY_LAYOUT_ID = R.layout.base_retry
        LoadingAndRetryManager.BASE_LOADING_LAYOUT_ID = R.layout.layout_loading_dialog
        LoadingAndRetryManager.BASE_EMPTY_LAYOUT_ID = R.layout.base_empty
        //下载模块初始化
        val useConfig = KxDownloadConfig.Builder()
            .isDebugMode(true)
            .setMaxThreadCount(GlobalData.downloadThreadCount.currentValue)

        KxDownloader.useConfig(useConfig.build())
        // AUTO lets dialogs follow the system light or dark mode.
        DialogX.globalTheme = DialogX.THEME.AUTO
    }


}
