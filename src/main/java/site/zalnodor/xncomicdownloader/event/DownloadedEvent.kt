package site.zalnodor.xncomicdownloader.event

import site.zalnodor.xncomicdownloader.fragment.DownloadingBean

/**
 * 已下载更新事件
 */
data class DownloadedEvent(
   val data: List<DownloadingBean>
)
