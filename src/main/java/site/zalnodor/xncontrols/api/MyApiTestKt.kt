@file:JvmName("MyApiTestKt")

package site.zalnodor.xncontrols.api

/**
 * 测试用例
 */
fun main() {

}
