// Stand-in for SettingItemRadioGroup and SettingItemRadioGroupDataInt of the maker's xandroidutil
// library (site.zalnodor.xandroidutil), which no registry serves: a setting row with one choice
// per value, showing the config's value and writing the chosen one into it.
package site.zalnodor.xandroidutil.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import site.zalnodor.xandroidutil.util.GlobalDataConfig

class SettingItemRadioGroupDataInt(
    val list: List<Pair<Int, String>>,
    val config: GlobalDataConfig<Int>,
    val title: String,
    val desc: String
)

class SettingItemRadioGroup : LinearLayout {
    private val tvTitle = TextView(context)
    private val tvDesc = TextView(context)
    private val radioGroup = RadioGroup(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = VERTICAL
        addView(tvTitle)
        addView(tvDesc)
        addView(radioGroup)
    }

    fun setData(data: SettingItemRadioGroupDataInt) {
        tvTitle.text = data.title
        tvDesc.text = data.desc
        tvDesc.visibility = if (data.desc.isEmpty()) GONE else VISIBLE
        radioGroup.removeAllViews()
        val current = data.config.currentValue
        for ((value, label) in data.list) {
            val button = RadioButton(context)
            button.id = generateViewId()
            button.text = label
            radioGroup.addView(button)
            button.isChecked = value == current
            button.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) data.config.value = value
            }
        }
    }
}
