// Stand-in for the mesh device library (no radio): configuration status codes.
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {
    SUCCESS(0x00),
    INVALID_ADDRESS(0x01),
    INVALID_MODEL(0x02);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
