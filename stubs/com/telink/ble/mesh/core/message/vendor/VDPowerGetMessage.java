// Stand-in for the mesh device library (no radio): vendor power get message.
package com.telink.ble.mesh.core.message.vendor;

import com.telink.ble.mesh.core.message.MeshMessage;

public class VDPowerGetMessage extends MeshMessage {
    private int tid;
    private boolean ack;

    public static VDPowerGetMessage getSimple(int destinationAddress, int appKeyIndex, int tid, boolean ack,
                                              int rspMax) {
        VDPowerGetMessage message = address(new VDPowerGetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.tid = tid;
        message.ack = ack;
        return message;
    }

    public int getTid() {
        return tid;
    }

    public boolean isAck() {
        return ack;
    }
}
