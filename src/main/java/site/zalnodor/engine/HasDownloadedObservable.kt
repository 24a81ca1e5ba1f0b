/*
 * Observable whose change marks itself changed first, since notifyObservers otherwise notifies
 * nobody.
 */
package site.zalnodor.engine

import java.util.Observable

/**
 * 已下载量变化时通知观察者
 */
class HasDownloadedObservable : Observable() {
    fun change() {
        setChanged()
        notifyObservers()
    }
}
