// Stand-in for FloatingActionBtnMenu of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves: one floating main button.
package site.zalnodor.xandroidutil.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FloatingActionBtnMenu : FrameLayout {
    private val mainBtn = FloatingActionButton(context).apply {
        setImageResource(android.R.drawable.ic_input_add)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addView(mainBtn)
    }

    fun setMainBtnClickListener(listener: View.OnClickListener) {
        mainBtn.setOnClickListener(listener)
    }
}
