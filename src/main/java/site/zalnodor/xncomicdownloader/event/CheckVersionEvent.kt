/*
 * Has no fields, so only the class type itself carries meaning.
 */
package site.zalnodor.xncomicdownloader.event

class CheckVersionEvent {
    //检查新版本

}
