/*
 * Server base URL, taken from the apk.server.url system property with a default, and the
 * mobile_apk/ folder under it.
 */
package com.app.librairy;

public class Config {

    public static final  String FILE_LIEN_URL = System.getProperty("apk.server.url", "https://apk.server.example/");
    /**
     * Joined by plain concatenation, so an override value needs its own trailing slash.
     */
    public static final String FILE_LIEN_APK = FILE_LIEN_URL + "mobile_apk/";

}
