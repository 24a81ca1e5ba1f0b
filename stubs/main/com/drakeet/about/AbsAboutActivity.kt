/*
 * Stand-in for about-page's AbsAboutActivity (com.drakeet.about): a screen with a header (icon,
 * slogan, version, filled by onCreateHeader) over a list whose MultiType adapter shows the items
 * added in onItemsCreated. Views are built in code.
 */
package com.drakeet.about

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter

abstract class AbsAboutActivity : AppCompatActivity() {
    val adapter = MultiTypeAdapter()
    val items = mutableListOf<Any>()
    lateinit var recyclerView: RecyclerView

    protected abstract fun onCreateHeader(icon: ImageView, slogan: TextView, version: TextView)

    protected abstract fun onItemsCreated(items: MutableList<Any>)

    /**
     * Unlike the library's page, which inflates its own layout with a toolbar and a collapsing
     * header, this stub has no toolbar or action bar setup; the header is a plain vertical
     * LinearLayout above the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val icon = ImageView(this).apply { layoutParams = LinearLayout.LayoutParams(dp(72), dp(72)) }
        val slogan = TextView(this).apply { textSize = 18f; setPadding(0, dp(8), 0, 0) }
        val version = TextView(this).apply { textSize = 13f }
        val header = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(32), 0, dp(16))
            addView(icon)
            addView(slogan)
            addView(version)
        }
        recyclerView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@AbsAboutActivity)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(recyclerView)
        })
        onCreateHeader(icon, slogan, version)

        adapter.register(Category::class.java, CategoryViewDelegate())
        adapter.register(Card::class.java, CardViewDelegate())
        adapter.register(Contributor::class.java, ContributorViewDelegate())
        adapter.register(License::class.java, LicenseViewDelegate())
        adapter.register(Line::class.java, LineViewDelegate())
        onItemsCreated(items)
        adapter.items = items
        recyclerView.adapter = adapter
    }
}
