// Stand-in for the mesh device library (no radio): a device found by a scan.
package com.telink.ble.mesh.entity;

public class AdvertisingDevice {
    public final String mac;
    public final byte[] deviceUUID;

    public AdvertisingDevice(String mac, byte[] deviceUUID) {
        this.mac = mac;
        this.deviceUUID = deviceUUID;
    }
}
