// Stand-in for the mesh device library (no radio): node reset message.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {
    public NodeResetMessage(int destinationAddress) {
        this.destinationAddress = destinationAddress;
        this.responseMax = 1;
    }
}
