// Stand-in for SettingItemSwitch and SettingItemSwitchData of the maker's xandroidutil library
// (site.zalnodor.xandroidutil), which no registry serves: a setting row with a switch that shows
// the config's value and writes the user's choice into it.
package site.zalnodor.xandroidutil.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import site.zalnodor.xandroidutil.util.GlobalDataConfig

class SettingItemSwitchData(
    val config: GlobalDataConfig<Boolean>,
    val title: String,
    val desc: String
)

class SettingItemSwitch : LinearLayout {
    private val tvTitle = TextView(context)
    private val tvDesc = TextView(context)
    private val switch = Switch(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = HORIZONTAL
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(tvTitle)
        texts.addView(tvDesc)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
    }

    fun setData(data: SettingItemSwitchData) {
        tvTitle.text = data.title
        tvDesc.text = data.desc
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = data.config.currentValue
        switch.setOnCheckedChangeListener { _, isChecked -> data.config.value = isChecked }
    }
}
