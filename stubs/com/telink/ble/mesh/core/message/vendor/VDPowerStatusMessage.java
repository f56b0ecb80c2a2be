// Stand-in for the mesh device library (no radio): vendor power status.
package com.telink.ble.mesh.core.message.vendor;

import com.telink.ble.mesh.core.message.StatusMessage;

public class VDPowerStatusMessage extends StatusMessage {
    private final int messageType;
    private final int tId;
    private final String showPower;

    public VDPowerStatusMessage(int messageType, int tId, String showPower) {
        this.messageType = messageType;
        this.tId = tId;
        this.showPower = showPower;
    }

    public int getMessageType() {
        return messageType;
    }

    public int gettId() {
        return tId;
    }

    public String getShowPower() {
        return showPower;
    }
}
