package site.zalnodor.xncontrols.activity

/**
 * Description 页面底部菜单数据实体类
 */
data class BottomMenuInfo(
    val id: Int,
    val name: String,
    val iconName: String,
    val clickFunction: (() -> Unit)? = null
)
