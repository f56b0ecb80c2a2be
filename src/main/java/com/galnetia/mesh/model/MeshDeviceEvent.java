/*
 * Carries the node whose state changed; TelinkMeshApplication dispatches it under
 * EVENT_TYPE_NODE_STATUS_CHANGED after an on/off change or a change in lightness and temperature.
 */
package com.galnetia.mesh.model;

import com.telink.ble.mesh.foundation.Event;

/** A node's state changed. */
public class MeshDeviceEvent extends Event<String> {
    public static final String EVENT_TYPE_NODE_STATUS_CHANGED = "com.galnetia.mesh.EVENT_TYPE_NODE_STATUS_CHANGED";
    private final MeshDevice device;

    public MeshDeviceEvent(Object sender, String type, MeshDevice device) {
        super(sender, type);
        this.device = device;
    }

    public MeshDevice getDevice() {
        return device;
    }
}
