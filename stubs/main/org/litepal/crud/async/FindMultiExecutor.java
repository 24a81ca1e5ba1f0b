/*
 * Stand-in for LitePal's FindMultiExecutor (org.litepal.crud.async): the pending result of
 * LitePal.findAllAsync.
 */
package org.litepal.crud.async;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Passes the found list to listen's FindMultiCallback.
 */
public class FindMultiExecutor<T> extends AsyncExecutor<List<T>, FindMultiCallback<T>> {
    public FindMultiExecutor(Callable<List<T>> work) {
        super(work);
    }

    public void listen(FindMultiCallback<T> callback) {
        setListener(callback);
    }

    @Override
    void deliver(FindMultiCallback<T> listener, List<T> result) {
        listener.onFinish(result);
    }
}
