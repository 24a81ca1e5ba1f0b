/* Stand-in for XUpdate's UpdateEntity (com.xuexiang.xupdate.entity): the result of an update check. */
package com.xuexiang.xupdate.entity;

public class UpdateEntity {
    private boolean hasUpdate;
    private boolean isForce;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private final DownloadEntity downLoadEntity = new DownloadEntity();

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        return this;
    }

    public UpdateEntity setForce(boolean force) {
        isForce = force;
        return this;
    }

    /**
     * No method in this stub returns versionCode, so it is stored but never read; XUpdate's
     * UpdateEntity exposes it through getVersionCode.
     */
    public UpdateEntity setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public UpdateEntity setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isForce() {
        return isForce;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public DownloadEntity getDownLoadEntity() {
        return downLoadEntity;
    }
}
