// Stand-in for the mesh device library (no radio): a provisioning event.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;

public class ProvisioningEvent extends Event<String> {
    public static final String EVENT_TYPE_PROVISION_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS";
    public static final String EVENT_TYPE_PROVISION_FAIL = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL";

    private final ProvisioningDevice provisioningDevice;

    public ProvisioningEvent(Object sender, String type, ProvisioningDevice device) {
        super(sender, type);
        this.provisioningDevice = device;
    }

    public ProvisioningDevice getProvisioningDevice() {
        return provisioningDevice;
    }
}
