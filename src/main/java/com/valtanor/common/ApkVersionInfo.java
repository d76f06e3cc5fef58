package com.valtanor.common;

/**
 * The server's answer to the APK version check (Gson bean): the newest version and where to
 * download it.
 */
public class ApkVersionInfo {
    /**
     * Gson fills these fields from the reply's fields of the same names; the class has no setters.
     */
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
