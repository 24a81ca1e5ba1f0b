@file:JvmName("UserUtilsKt")

package site.zalnodor.xncontrols.utils

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

fun Context.getColorResCompat(id: Int): Int {
    val resColor = TypedValue()
    theme.resolveAttribute(id, resColor, true)
    return ContextCompat.getColor(
        this, resColor.let {
            // A resource reference gives a non-zero resourceId. Otherwise the raw data is used.
            if (it.resourceId != 0) it.resourceId else it.data
        }
    )
}
