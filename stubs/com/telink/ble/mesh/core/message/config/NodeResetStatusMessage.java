// Stand-in for the mesh device library (no radio): node reset status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class NodeResetStatusMessage extends StatusMessage {
    public NodeResetStatusMessage() {
    }
}
