// Stand-in for the mesh device library (no radio): firmware update information status.
package com.telink.ble.mesh.core.message.firmwareupdate;

import com.telink.ble.mesh.core.message.StatusMessage;

import java.util.List;

public class FirmwareUpdateInfoStatusMessage extends StatusMessage {
    private final List<FirmwareInformationEntry> entries;

    public FirmwareUpdateInfoStatusMessage(List<FirmwareInformationEntry> entries) {
        this.entries = entries;
    }

    public FirmwareInformationEntry getFirstEntry() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    public static class FirmwareInformationEntry {
        public byte[] currentFirmwareID;

        public FirmwareInformationEntry(byte[] currentFirmwareID) {
            this.currentFirmwareID = currentFirmwareID;
        }
    }
}
