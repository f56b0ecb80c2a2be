/*
 * Checks adding devices: startProvision scans, each found device is provisioned at a free unicast
 * address and then bound, and scanning resumes after success or failure. found and
 * provisionedAndBound replay the scan, provisioning and binding events the mesh service would
 * raise. This lets the tests read back the address chosen and what was stored.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.galnetia.mesh.model.MeshNetwork;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Adding devices: a run hands the application each event as the device being added would. */
public class ProvisionTest extends MeshRun {
    private final MeshService service = MeshService.getInstance();

    /** A device is found and provisioned; the address chosen for it is returned. */
    private int found(byte id) {
        // The one-byte id goes into both the mac and the first UUID byte, so each call stands for
        // a distinct device.
        app.onEventHandle(new ScanEvent(this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, new AdvertisingDevice("mac" + id, new byte[]{id})));
        ProvisioningDevice device = service.getProvisioningDevice();
        // Checks that provisioning started for the device just found.
        assertEquals(id, device.getDeviceUUID()[0]);
        return device.getUnicastAddress();
    }

    private void provisionedAndBound(String bindType) {
        app.onEventHandle(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, service.getProvisioningDevice()));
        BindingDevice binding = service.getBindingDevice();
        // The bound device reports pid 201 with a single element holding the on/off model.
        binding.setCompositionData(new CompositionData(201, 10, 0, List.of(new CompositionData.Element(0x1000))));
        app.onEventHandle(new BindingEvent(this, bindType, binding));
    }

    @Test
    public void startProvisionScans() {
        call("startProvision");
        assertTrue(service.isScanning());
    }

    @Test
    public void foundDevicesAreAddedAtFreeAddresses() {
        addNode(2, 201, 1, LIGHT);
        call("startProvision");
        // Node 2 uses two addresses (2 and 3), so the first free address is 4; the new one-element
        // device takes 4, leaving 5 for the next.
        assertEquals(4, found((byte) 1));
        // Scanning pauses while a device is provisioned and resumes after binding.
        assertFalse(service.isScanning());
        provisionedAndBound(BindingEvent.EVENT_TYPE_BIND_SUCCESS);
        assertTrue(service.isScanning());
        assertEquals(5, found((byte) 2));
        provisionedAndBound(BindingEvent.EVENT_TYPE_BIND_SUCCESS);
        assertNotNull(MeshNetwork.load(app).getDevice(5));
        // Room 0xFFFF lists every node, including the two added.
        String devices = (String) ((Map<?, ?>) call("getMeshDevices", "room", 0xFFFF, "refresh", false).value).get("value");
        assertTrue(devices, devices.contains("\"meshAddress\":4") && devices.contains("\"meshAddress\":5"));
    }

    @Test
    public void failedProvisioningOrBindingAddsNothingAndScanningGoesOn() {
        call("startProvision");
        // With no nodes the first address is 2, and after the provisioning failure 2 is offered
        // again because nothing was added.
        assertEquals(2, found((byte) 1));
        app.onEventHandle(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, service.getProvisioningDevice()));
        assertTrue(service.isScanning());
        assertEquals(2, found((byte) 2));
        provisionedAndBound(BindingEvent.EVENT_TYPE_BIND_FAIL);
        assertTrue(service.isScanning());
        assertTrue(app.getMeshNetwork().nodes.isEmpty());
        // getNewDevices returns an empty JSON array when nothing was added.
        assertEquals("[]", ((Map<?, ?>) call("getNewDevices").value).get("value"));
    }

    @Test
    public void newDevicesListTheAddedOnes() {
        call("startProvision");
        found((byte) 1);
        provisionedAndBound(BindingEvent.EVENT_TYPE_BIND_SUCCESS);
        String devices = (String) ((Map<?, ?>) call("getNewDevices").value).get("value");
        assertTrue(devices, devices.contains("\"meshAddress\":2") && devices.contains("\"pid\":201"));
    }

    @Test
    public void stopProvisionStopsAndAsksAllNodes5sLater() {
        call("startProvision");
        call("stopProvision");
        assertFalse(service.isScanning());
        // No message goes out within 4900 ms; at 5000 ms an on/off get goes to all nodes.
        idle(4900);
        assertTrue(sent().isEmpty());
        idle(100);
        assertEquals(0xFFFF, sent(OnOffGetMessage.class).get(0).getDestinationAddress());
    }
}
