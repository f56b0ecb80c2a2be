// Stand-in for the mesh device library (no radio): light CTL temperature set message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class CtlTemperatureSetMessage extends MeshMessage {
    private int temperature;
    private int deltaUV;
    private boolean ack;

    public static CtlTemperatureSetMessage getSimple(int destinationAddress, int appKeyIndex, int temperature,
                                                     int deltaUV, boolean ack, int rspMax) {
        CtlTemperatureSetMessage message = address(new CtlTemperatureSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.temperature = temperature;
        message.deltaUV = deltaUV;
        message.ack = ack;
        return message;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getDeltaUV() {
        return deltaUV;
    }

    public boolean isAck() {
        return ack;
    }
}
