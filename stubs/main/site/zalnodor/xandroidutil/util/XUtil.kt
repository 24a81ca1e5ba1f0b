// Stand-in for the top-level helpers parseJsonToList and toUnitString of the maker's xandroidutil
// library (site.zalnodor.xandroidutil), which no registry serves.
package site.zalnodor.xandroidutil.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

fun <T> parseJsonToList(json: String, clazz: Class<T>): List<T> =
    Gson().fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)

/**
 * A size in bytes as a readable text, e.g. 1536 as "1.5 KB".
 */
fun toUnitString(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var size = bytes.toDouble()
    var unit = 0
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.ROOT, "%.1f %s", size, units[unit])
}
