// Stand-in for the mesh device library (no radio): base class of every sent message.
package com.telink.ble.mesh.core.message;

/**
 * Holds only the addressing fields and response count, unlike the library's messages, which also
 * carry an opcode and encoded parameters.
 */
public class MeshMessage {
    protected int destinationAddress;
    protected int appKeyIndex;
    protected int responseMax;

    protected static <T extends MeshMessage> T address(T message, int destinationAddress, int appKeyIndex, int rspMax) {
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.responseMax = rspMax;
        return message;
    }

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public int getResponseMax() {
        return responseMax;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }
}
