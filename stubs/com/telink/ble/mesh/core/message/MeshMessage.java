// Stand-in for the mesh device library (no radio): base class of every sent message.
package com.telink.ble.mesh.core.message;

public class MeshMessage {
    protected int destinationAddress;
    protected int appKeyIndex;
    protected int responseMax;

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
