/*
 * Stand-in for XUpdate's network interface (com.xuexiang.xupdate.proxy.IUpdateHttpService), which
 * the app implements: a GET of the update URL whose body (or failure) goes to the callback, on any
 * thread.
 */
package com.xuexiang.xupdate.proxy;

import java.util.Map;

public interface IUpdateHttpService {
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }
}
