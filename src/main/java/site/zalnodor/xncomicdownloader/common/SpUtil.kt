/*
 * Wraps the app's private "data" SharedPreferences: get reads a string, and getSp returns an
 * editor that the caller must commit or apply.
 */
package site.zalnodor.xncomicdownloader.common

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class SpUtil {
    companion object {
        fun get(activity: Activity, key: String): String {
            val sp = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            // A missing key falls back to the empty default.
            return sp.getString(key, "").toString()
        }
        fun getSp(activity: Activity): SharedPreferences.Editor {
            val sp: SharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            return sp.edit()
        }
    }
}
