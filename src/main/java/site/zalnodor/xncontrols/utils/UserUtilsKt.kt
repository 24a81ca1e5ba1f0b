@file:JvmName("UserUtilsKt")

package site.zalnodor.xncontrols.utils

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

fun Context.getColorResCompat(id: Int): Int {
    val resColor = TypedValue()
    theme.resolveAttribute(id, resColor, true)
    return resColor.let {
        // A resource reference gives a non-zero resourceId. Otherwise the raw data is the colour.
        if (it.resourceId != 0) ContextCompat.getColor(this, it.resourceId) else it.data
    }
}
