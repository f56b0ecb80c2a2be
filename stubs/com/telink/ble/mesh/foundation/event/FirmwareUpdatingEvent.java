// Stand-in for the mesh device library (no radio): a mesh firmware updating event.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class FirmwareUpdatingEvent extends Event<String> {
    public FirmwareUpdatingEvent(Object sender, String type) {
        super(sender, type);
    }
}
