package com.galnetia.mesh.util;

/** The share server's answer. */
public class QrResponse {
    public boolean success;
    public String data;
    public String message;
}
