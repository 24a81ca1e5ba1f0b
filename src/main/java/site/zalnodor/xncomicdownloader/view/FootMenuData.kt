/*
 * Wraps a list of MineMenu entries that are drawn together as one nested-grid row.
 */
package site.zalnodor.xncomicdownloader.view

data class FootMenuData(val list : List<MineMenu>)
