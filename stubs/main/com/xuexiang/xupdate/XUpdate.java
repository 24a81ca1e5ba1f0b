/*
 * Stand-in for XUpdate's entry point (com.xuexiang.xupdate.XUpdate): keeps the global settings and
 * the app's IUpdateHttpService, and starts update checks with newBuild. This stand-in always checks
 * with GET, on any network, at the caller's request, and never installs silently: those settings
 * are accepted for the caller's chain only.
 */
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();
    private boolean debug;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
    }

    public boolean isDebug() {
        return debug;
    }

    public IUpdateHttpService getIUpdateHttpService() {
        return httpService;
    }
}
