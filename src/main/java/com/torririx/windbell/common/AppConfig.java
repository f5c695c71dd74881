package com.torririx.windbell.common;

/**
 * App-wide flags: PgyHelper records a found update here and SettingActivity shows it.
 */
public class AppConfig {
    public static String VersionName;
    public static boolean HasNewVersion;
}
