/*
 * Constant key names for fields of the static-resource version file: an overall version, an app
 * version, and separate Android and iOS versions.
 */
package com.dallalix.springs.common;

/**
 * 静态资源version.json的字段名
 */
public class StaticFileVersionConfig {
    public static final String version = "version";
    public static final String appVersion = "appVersion";
    public static final String androidVersion = "androidVersion";
    public static final String iosVersion = "iosVersion";
}
