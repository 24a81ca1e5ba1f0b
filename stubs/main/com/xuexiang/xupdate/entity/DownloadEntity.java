/* Stand-in for XUpdate's DownloadEntity (com.xuexiang.xupdate.entity): where the new version is downloaded from. */
package com.xuexiang.xupdate.entity;

public class DownloadEntity {
    private String downloadUrl;
    private String cacheDir;
    private boolean showNotification;

    public DownloadEntity setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    /**
     * The cache folder and notification flag are stored but nothing in this stub reads them; in
     * XUpdate they choose where the APK is saved and whether the download shows a notification.
     */
    public DownloadEntity setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public DownloadEntity setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
