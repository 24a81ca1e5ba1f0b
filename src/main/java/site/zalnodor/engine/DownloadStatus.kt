package site.zalnodor.engine

/**
 * 下载任务状态
 */
enum class DownloadStatus {
    WAITING,//等待中
    DOWNLOADING,//下载中
    PAUSE,//已暂停
    FINISH,//已完成
    ERROR,//出错
    CANCEL//已取消
}
