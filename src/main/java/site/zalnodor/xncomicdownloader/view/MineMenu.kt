/*
 * One grid menu cell: an image or a named icon, a label, a display type (default 1) and a click
 * action.
 */
package site.zalnodor.xncomicdownloader.view

data class MineMenu(val imgResId : Int, val menuName :String,val iconName : String  = "",val type : Int = 1, val clickEvent : () -> Unit)
