// Stand-in for the mesh device library (no radio): light HSL get message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class HslGetMessage extends MeshMessage {
    public static HslGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        return address(new HslGetMessage(), destinationAddress, appKeyIndex, rspMax);
    }
}
