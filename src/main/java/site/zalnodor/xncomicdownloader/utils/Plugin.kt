package site.zalnodor.xncomicdownloader.utils

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import site.zalnodor.xncomicdownloader.strategy.BaseStrategy

/**
 * 图源插件
 * url is the site's address (also given to the strategy as its domain), urlLink the page opened
 * from the comic sources list, strategy the class name of the site's BaseStrategy.
 */
data class Plugin(
    val name: String,
    val url: String,
    val urlLink: String,
    val strategy: String
) {
    /**
     * A new strategy for each parse, since a BaseStrategy keeps what it has parsed.
     */
    fun createStrategy(): BaseStrategy {
        return Class.forName(strategy).getConstructor(String::class.java).newInstance(url) as BaseStrategy
    }
}

/**
 * The plugins of assets/plugins.json, in file order.
 */
class PluginManager(json: String) {
    val pluginList: List<Plugin> = Gson().fromJson(json, Array<Plugin>::class.java).toList()

    /**
     * The plugin whose site has the host of this url, or null for an unknown site or a bad url.
     */
    fun findPlugin(url: String): Plugin? {
        val host = url.toHttpUrlOrNull()?.host ?: return null
        return pluginList.firstOrNull { it.url.toHttpUrlOrNull()?.host == host }
    }
}
