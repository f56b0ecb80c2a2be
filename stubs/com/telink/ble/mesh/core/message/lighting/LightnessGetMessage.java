// Stand-in for the mesh device library (no radio): light lightness get message.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.MeshMessage;

public class LightnessGetMessage extends MeshMessage {
    public static LightnessGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        return address(new LightnessGetMessage(), destinationAddress, appKeyIndex, rspMax);
    }
}
