package site.zalnodor.xncomicdownloader.event

/*
* 修改工具栏按钮*/
data class ChangeBargeEvent(
    val count: Int, //总数
    val index: Int, //0,全选, 1全不选，2 显示
    val op: String //0全选还是1全不选
)
