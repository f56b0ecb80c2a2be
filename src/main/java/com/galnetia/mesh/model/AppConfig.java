package com.galnetia.mesh.model;

/** App settings. */
public class AppConfig {
    /** When set, control messages are sent unacknowledged. */
    public static boolean debugFlag = false;
    /** The share server that get_qr_data and load_scan_code use. */
    public static String shareServerUrl = "http://127.0.0.1:8080";
}
