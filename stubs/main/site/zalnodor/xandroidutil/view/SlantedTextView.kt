// Stand-in for SlantedTextView of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves: a tag text on a plain coloured background.
package site.zalnodor.xandroidutil.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class SlantedTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSlantedBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }
}
