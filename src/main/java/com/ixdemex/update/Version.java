package com.ixdemex.update;

/**
 * An app version: the name the apk is saved under, the version number and where to download it.
 */
public class Version {

    private String appName;
    private float version;
    private String updateUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
