// Stand-in for the mesh device library (no radio): firmware update information get message.
package com.telink.ble.mesh.core.message.firmwareupdate;

import com.telink.ble.mesh.core.message.MeshMessage;

public class FirmwareUpdateInfoGetMessage extends MeshMessage {
    public static FirmwareUpdateInfoGetMessage getSimple(int destinationAddress, int appKeyIndex) {
        FirmwareUpdateInfoGetMessage message = new FirmwareUpdateInfoGetMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.responseMax = 1;
        return message;
    }
}
