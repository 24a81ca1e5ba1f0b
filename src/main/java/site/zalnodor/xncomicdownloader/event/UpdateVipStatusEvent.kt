package site.zalnodor.xncomicdownloader.event

/**
 * 修改VIP状态
 */
class UpdateVipStatusEvent {
}
