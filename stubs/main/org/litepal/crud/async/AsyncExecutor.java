/*
 * Part of the LitePal stand-in (org.litepal.crud.async): runs a database call on a worker thread
 * and hands its result to the listener on the main thread, whether listen() comes before or after
 * the call ends.
 */
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

abstract class AsyncExecutor<R, L> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private L listener;
    private R result;
    private boolean done;

    AsyncExecutor(Callable<R> work) {
        new Thread(() -> {
            R r;
            try {
                r = work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mainHandler.post(() -> finish(r));
        }).start();
    }

    private synchronized void finish(R r) {
        result = r;
        done = true;
        if (listener != null) deliver(listener, r);
    }

    synchronized void setListener(L l) {
        listener = l;
        if (done) mainHandler.post(() -> deliver(l, result));
    }

    abstract void deliver(L listener, R result);
}
