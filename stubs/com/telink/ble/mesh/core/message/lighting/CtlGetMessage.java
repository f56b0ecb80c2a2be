// Stand-in for the mesh device library (no radio): light CTL get message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class CtlGetMessage extends MeshMessage {
    public static CtlGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        return address(new CtlGetMessage(), destinationAddress, appKeyIndex, rspMax);
    }
}
