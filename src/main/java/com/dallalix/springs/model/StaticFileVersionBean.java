/*
 * Version holder with private fields for android, app, iOS and general versions, each read and
 * written through its own getter and setter.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class StaticFileVersionBean implements Serializable {
    private String androidVersion;

    private String appVersion;

    private String iosVersion;

    private String version;

    /**
     * Explicit no-arg constructor; all four fields start null until a setter assigns them.
     */
    public StaticFileVersionBean() {
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
