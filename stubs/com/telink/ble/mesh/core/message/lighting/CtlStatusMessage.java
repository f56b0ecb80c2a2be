// Stand-in for the mesh device library (no radio): light CTL status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class CtlStatusMessage extends StatusMessage {
    private final int presentLightness;
    private final int presentTemperature;

    public CtlStatusMessage(int presentLightness, int presentTemperature) {
        this.presentLightness = presentLightness;
        this.presentTemperature = presentTemperature;
    }

    public int getPresentLightness() {
        return presentLightness;
    }

    public int getPresentTemperature() {
        return presentTemperature;
    }
}
