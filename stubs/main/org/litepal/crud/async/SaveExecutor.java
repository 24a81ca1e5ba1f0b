/*
 * Stand-in for LitePal's SaveExecutor (org.litepal.crud.async): the pending result of
 * LitePalSupport.saveAsync.
 */
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

/**
 * Passes the save result to listen's SaveCallback.
 */
public class SaveExecutor extends AsyncExecutor<Boolean, SaveCallback> {
    public SaveExecutor(Callable<Boolean> work) {
        super(work);
    }

    public void listen(SaveCallback callback) {
        setListener(callback);
    }

    @Override
    void deliver(SaveCallback listener, Boolean result) {
        listener.onFinish(result);
    }
}
