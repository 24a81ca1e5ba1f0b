/*
 * Stand-in for about-page's item types (com.drakeet.about): Category (a heading), Card (a block of
 * text), Contributor (avatar, name, description, link), License (name, author, licence, link) and
 * Line (a divider).
 */
package com.drakeet.about

import androidx.annotation.DrawableRes

data class Category(val title: String)

data class Card(val content: CharSequence)

data class Contributor(@DrawableRes val avatarResId: Int, val name: String, val desc: String, val url: String?)

data class License(val name: String, val author: String, val type: String, val url: String) {
    companion object {
        const val APACHE_2 = "Apache Software License 2.0"
    }
}

class Line
