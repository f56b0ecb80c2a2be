// Stand-in for the mesh device library (no radio): a device to provision.
package com.telink.ble.mesh.entity;

public class ProvisioningDevice {
    private final byte[] deviceUUID;
    private final int unicastAddress;

    public ProvisioningDevice(byte[] deviceUUID, int unicastAddress) {
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }
}
