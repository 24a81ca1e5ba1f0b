package site.zalnodor.xncomicdownloader.bean

import com.google.android.material.badge.BadgeDrawable

/**
 * A count shown on a bottom navigation badge: setting data shows it on the badge.
 */
class MyBadgeData(data: Int, val badge: BadgeDrawable) {
    var data: Int = data
        set(value) {
            field = value
            badge.number = value
        }

    init {
        badge.number = data
    }
}
