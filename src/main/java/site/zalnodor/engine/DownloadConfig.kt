/*
 * Global engine settings; by default debug is on and there is one thread per processor.
 */
package site.zalnodor.engine

/**
 * 引擎读取的全局配置,由KxDownloader.useConfig写入
 */
object DownloadConfig {
    var isDebugger = true
    var maxThreadCount: Int = Runtime.getRuntime().availableProcessors()
}
