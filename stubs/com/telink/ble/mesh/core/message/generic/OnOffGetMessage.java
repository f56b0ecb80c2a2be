// Stand-in for the mesh device library (no radio): generic on/off get message.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {
    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        return address(new OnOffGetMessage(), destinationAddress, appKeyIndex, rspMax);
    }
}
