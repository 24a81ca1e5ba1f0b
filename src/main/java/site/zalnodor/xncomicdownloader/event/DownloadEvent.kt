package site.zalnodor.xncomicdownloader.event

import site.zalnodor.xncomicdownloader.strategy.ComicInfo

/*
* 添加到下载队列
* */
class DownloadEvent(val list: List<ComicInfo>) {

}
