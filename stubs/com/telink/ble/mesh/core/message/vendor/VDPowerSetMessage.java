// Stand-in for the mesh device library (no radio): vendor power set message.
package com.telink.ble.mesh.core.message.vendor;

import com.telink.ble.mesh.core.message.MeshMessage;

public class VDPowerSetMessage extends MeshMessage {
    private byte power;
    private boolean ack;

    public static VDPowerSetMessage getSimple(int destinationAddress, int appKeyIndex, byte power, boolean ack,
                                              int rspMax) {
        VDPowerSetMessage message = address(new VDPowerSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.power = power;
        message.ack = ack;
        return message;
    }

    public byte getPower() {
        return power;
    }

    public boolean isAck() {
        return ack;
    }
}
