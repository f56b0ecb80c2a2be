// Stand-in for the mesh device library (no radio): light HSL status.
package com.telink.ble.mesh.core.message.lighting;

import com.telink.ble.mesh.core.message.StatusMessage;

public class HslStatusMessage extends StatusMessage {
    private final int lightness;
    private final int hue;
    private final int saturation;

    public HslStatusMessage(int lightness, int hue, int saturation) {
        this.lightness = lightness;
        this.hue = hue;
        this.saturation = saturation;
    }

    public int getLightness() {
        return lightness;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }
}
