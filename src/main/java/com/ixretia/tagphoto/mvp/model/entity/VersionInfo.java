/*
 * Carries the result of a version check: the latest Android version string, an app download url,
 * and whether the current build is already the latest.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String androidLatestVersion;
    private String androidAppUrl;
    private boolean isLatestVersion;

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }

    public void setAndroidAppUrl(String androidAppUrl) {
        this.androidAppUrl = androidAppUrl;
    }

    public String getAndroidLatestVersion() {
        return androidLatestVersion;
    }

    public void setAndroidLatestVersion(String androidLatestVersion) {
        this.androidLatestVersion = androidLatestVersion;
    }

    /**
     * Reports the stored flag as received. This class does no version comparison itself.
     */
    public boolean isLatestVersion() {
        return isLatestVersion;
    }

    public void setLatestVersion(boolean latestVersion) {
        isLatestVersion = latestVersion;
    }
}
