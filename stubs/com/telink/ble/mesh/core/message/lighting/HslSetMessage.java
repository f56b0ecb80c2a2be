// Stand-in for the mesh device library (no radio): light HSL set message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class HslSetMessage extends MeshMessage {
    private int lightness;
    private int hue;
    private int saturation;
    private boolean ack;

    public static HslSetMessage getSimple(int destinationAddress, int appKeyIndex, int lightness, int hue,
                                          int saturation, boolean ack, int rspMax) {
        HslSetMessage message = address(new HslSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.lightness = lightness;
        message.hue = hue;
        message.saturation = saturation;
        message.ack = ack;
        return message;
    }

    public int getLightness() {
        return lightness;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public boolean isAck() {
        return ack;
    }
}
