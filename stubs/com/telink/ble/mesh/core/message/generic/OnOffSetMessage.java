// Stand-in for the mesh device library (no radio): generic on/off set message.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffSetMessage extends MeshMessage {
    private int onOff;
    private boolean ack;

    public static OnOffSetMessage getSimple(int destinationAddress, int appKeyIndex, int onOff, boolean ack,
                                            int rspMax) {
        OnOffSetMessage message = address(new OnOffSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.onOff = onOff;
        message.ack = ack;
        return message;
    }

    public int getOnOff() {
        return onOff;
    }

    public boolean isAck() {
        return ack;
    }
}
