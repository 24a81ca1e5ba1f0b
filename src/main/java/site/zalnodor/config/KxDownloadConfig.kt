/*
 * Holds download settings: the engine (OkhttpEngine unless replaced), a debug flag defaulting to
 * true, and a thread cap defaulting to the processor count. The constructor is private, so
 * instances come from Builder, whose chained setters return the builder itself.
 */
package site.zalnodor.config

import site.zalnodor.engine.DownloadEngine
import site.zalnodor.engine.OkhttpEngine

class KxDownloadConfig private constructor() {
    /**
     * 下载引擎
     */
    var downloadEngine: DownloadEngine = OkhttpEngine()

    /**
     * 是否为调试模式
     */
    var isDebugMode = true

    /**
     * 最大ThreadPool线程数
     */
    var maxThreadCount: Int = Runtime.getRuntime().availableProcessors()

    class Builder {
        var downloadEngine: DownloadEngine = OkhttpEngine()
        var isDebugMode = true
        var maxThreadCount: Int = Runtime.getRuntime().availableProcessors()

        fun useDownloadEngine(downloadEngine: DownloadEngine) = apply {
            this.downloadEngine = downloadEngine
        }

        fun isDebugMode(isDebugMode: Boolean) = apply {
            this.isDebugMode = isDebugMode
        }

        fun setMaxThreadCount(maxThreadCount: Int) = apply {
            this.maxThreadCount = maxThreadCount
        }

        // Each call copies the builder's three current values into a new config, so later builder
        // changes leave configs already built untouched.
        fun build(): KxDownloadConfig {
            return KxDownloadConfig().apply {
                this.downloadEngine = this@Builder.downloadEngine
                this.isDebugMode = this@Builder.isDebugMode
                this.maxThreadCount = this@Builder.maxThreadCount
            }
        }
    }
}
