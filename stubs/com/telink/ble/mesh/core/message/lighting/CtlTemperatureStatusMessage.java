// Stand-in for the mesh device library (no radio): light CTL temperature status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class CtlTemperatureStatusMessage extends StatusMessage {
    private final int presentTemperature;
    private final int presentDeltaUV;

    public CtlTemperatureStatusMessage(int presentTemperature, int presentDeltaUV) {
        this.presentTemperature = presentTemperature;
        this.presentDeltaUV = presentDeltaUV;
    }

    public int getPresentTemperature() {
        return presentTemperature;
    }

    public int getPresentDeltaUV() {
        return presentDeltaUV;
    }
}
