// Stand-in for the mesh device library (no radio): light lightness status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class LightnessStatusMessage extends StatusMessage {
    private final int presentLightness;

    public LightnessStatusMessage(int presentLightness) {
        this.presentLightness = presentLightness;
    }

    public int getPresentLightness() {
        return presentLightness;
    }
}
