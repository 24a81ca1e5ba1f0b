package com.zalnodor.xncontrols.utils

object MyRegexUtil {
    private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    /** 6 to 16 letters, digits or symbols, no spaces. */
    private val PWD = Regex("^[\\x21-\\x7e]{6,16}$")

    fun isEmail(text: String): Boolean = EMAIL.matches(text)

    fun checkPwd(pwd: String): Boolean = PWD.matches(pwd)
}
