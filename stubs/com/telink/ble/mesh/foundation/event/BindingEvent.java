// Stand-in for the mesh device library (no radio): a key binding event.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.foundation.Event;

public class BindingEvent extends Event<String> {
    public static final String EVENT_TYPE_BIND_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS";
    public static final String EVENT_TYPE_BIND_FAIL = "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL";

    private final BindingDevice bindingDevice;

    public BindingEvent(Object sender, String type, BindingDevice device) {
        super(sender, type);
        this.bindingDevice = device;
    }

    public BindingDevice getBindingDevice() {
        return bindingDevice;
    }
}
