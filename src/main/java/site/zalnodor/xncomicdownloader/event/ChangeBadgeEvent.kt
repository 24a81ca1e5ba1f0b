package site.zalnodor.xncomicdownloader.event

/*
* 修改工具栏按钮*/
data class ChangeBadgeEvent(
    val count: Int, //总数
    val index: Int, //0 下载中, 1 已下载
    val op: String //"add" 加, 其它减
)
