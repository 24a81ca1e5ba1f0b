/*
 * Stand-in for about-page's item views (com.drakeet.about): MultiType delegates for Category, Card,
 * Contributor, License and Line, with views built in code. A Contributor or License with a link
 * opens it on tap.
 */
package com.drakeet.about

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

private fun Context.text(sizeSp: Float, bold: Boolean = false) = TextView(this).apply {
    textSize = sizeSp
    if (bold) setTypeface(typeface, Typeface.BOLD)
}

private fun openUrl(view: View, url: String?) {
    if (!url.isNullOrEmpty()) {
        view.setOnClickListener { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    } else {
        view.setOnClickListener(null)
    }
}

private val rowParams
    get() = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

class TextHolder(val text: TextView) : RecyclerView.ViewHolder(text)

class CategoryViewDelegate : ItemViewDelegate<Category, TextHolder>() {
    // The views of every delegate in this file are built in code with fixed sizes and paddings;
    // the real about-page library inflates its own layout resources for these items, so the look
    // here need not match it.
    override fun onCreateViewHolder(context: Context, parent: ViewGroup) = TextHolder(context.text(14f, true).apply {
        layoutParams = rowParams
        setPadding(context.dp(16), context.dp(16), context.dp(16), context.dp(6))
    })

    override fun onBindViewHolder(holder: TextHolder, item: Category) {
        holder.text.text = item.title
    }
}

class CardViewDelegate : ItemViewDelegate<Card, TextHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup) = TextHolder(context.text(14f).apply {
        layoutParams = rowParams
        setPadding(context.dp(16), context.dp(8), context.dp(16), context.dp(8))
        setLineSpacing(0f, 1.2f)
    })

    override fun onBindViewHolder(holder: TextHolder, item: Card) {
        holder.text.text = item.content
    }
}

class ContributorViewDelegate : ItemViewDelegate<Contributor, ContributorViewDelegate.ViewHolder>() {
    class ViewHolder(root: LinearLayout, val avatar: ImageView, val name: TextView, val desc: TextView) :
        RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val avatar = ImageView(context).apply { layoutParams = LinearLayout.LayoutParams(context.dp(48), context.dp(48)) }
        val name = context.text(16f, true)
        val desc = context.text(13f)
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.dp(12), 0, 0, 0)
            addView(name)
            addView(desc)
        }
        val root = LinearLayout(context).apply {
            layoutParams = rowParams
            gravity = Gravity.CENTER_VERTICAL
            setPadding(context.dp(16), context.dp(8), context.dp(16), context.dp(8))
            addView(avatar)
            addView(texts)
        }
        return ViewHolder(root, avatar, name, desc)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Contributor) {
        holder.avatar.setImageResource(item.avatarResId)
        holder.name.text = item.name
        holder.desc.text = item.desc
        openUrl(holder.itemView, item.url)
    }
}

class LicenseViewDelegate : ItemViewDelegate<License, LicenseViewDelegate.ViewHolder>() {
    class ViewHolder(root: LinearLayout, val title: TextView, val type: TextView, val url: TextView) :
        RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val title = context.text(14f, true)
        val type = context.text(12f)
        val url = context.text(12f).apply { setTextColor(Color.GRAY) }
        val root = LinearLayout(context).apply {
            layoutParams = rowParams
            orientation = LinearLayout.VERTICAL
            setPadding(context.dp(16), context.dp(8), context.dp(16), context.dp(8))
            addView(title)
            addView(type)
            addView(url)
        }
        return ViewHolder(root, title, type, url)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: License) {
        holder.title.text = "${item.name} - ${item.author}"
        holder.type.text = item.type
        holder.url.text = item.url
        openUrl(holder.itemView, item.url)
    }
}

class LineViewDelegate : ItemViewDelegate<Line, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val line = View(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1).apply {
                leftMargin = context.dp(16)
                rightMargin = context.dp(16)
            }
            setBackgroundColor(Color.LTGRAY)
        }
        return object : RecyclerView.ViewHolder(line) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Line) {
    }
}
