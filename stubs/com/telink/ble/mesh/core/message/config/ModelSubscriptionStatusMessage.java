// Stand-in for the mesh device library (no radio): model subscription status.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {
    private final int status;

    public ModelSubscriptionStatusMessage(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
