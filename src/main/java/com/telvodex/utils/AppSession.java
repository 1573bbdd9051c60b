/*
 * Holds process-wide static values that other classes read and write, either directly or through
 * the accessors. Nothing here is persisted, so every value returns to these defaults when the
 * process restarts.
 */
package com.telvodex.utils;

/** In-memory session values shared by every screen. */
public class AppSession {
    public static String locale = "en";
    /**
     * setLocale does not update this flag, so the two values change separately.
     */
    public static boolean isLocaleEnglish = true;
    public static String deviceId = "";
    public static String deviceType = "android";
    public static String account_type = "owner";
    /** null until read from AppPreferences; "" after logout. */
    public static String userToken;
    /**
     * Stays "JOD" until AppPreferences reads or saves a user, which overwrites it.
     */
    public static String currency = "JOD";

    public static String getLocale() {
        return locale;
    }

    public static void setLocale(String locale) {
        AppSession.locale = locale;
    }

    public static void setLocaleEnglish(boolean localeEnglish) {
        isLocaleEnglish = localeEnglish;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        // A null argument is stored as "".
        AppSession.deviceId = deviceId == null ? "" : deviceId;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getCurrency() {
        return currency;
    }
}
