// Stand-in for the mesh device library (no radio): light lightness set message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class LightnessSetMessage extends MeshMessage {
    private int lightness;
    private boolean ack;

    public static LightnessSetMessage getSimple(int destinationAddress, int appKeyIndex, int lightness, boolean ack,
                                                int rspMax) {
        LightnessSetMessage message = address(new LightnessSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.lightness = lightness;
        message.ack = ack;
        return message;
    }

    public int getLightness() {
        return lightness;
    }

    public boolean isAck() {
        return ack;
    }
}
