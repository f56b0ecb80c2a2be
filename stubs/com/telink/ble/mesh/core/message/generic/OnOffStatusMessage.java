// Stand-in for the mesh device library (no radio): generic on/off status.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

public class OnOffStatusMessage extends StatusMessage {
    private final int presentOnOff;

    public OnOffStatusMessage(int presentOnOff) {
        this.presentOnOff = presentOnOff;
    }

    public int getPresentOnOff() {
        return presentOnOff;
    }
}
