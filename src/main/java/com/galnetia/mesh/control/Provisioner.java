/*
 * Drives provisioning as a chain of events from the application's bus. A scan hit starts
 * provisioning, a provisioning success starts binding, and a binding success adds a node, saves
 * the network and restarts the scan. Both registered failure types fall to the default case, which
 * also restarts the scan, so after startProvision the loop keeps going until stopProvision.
 * Devices bound by this instance collect in newDevices, which getNewDevices returns as JSON.
 */
package com.galnetia.mesh.control;

import com.galnetia.mesh.TelinkMeshApplication;
import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshNetwork;
import com.json.data.ResultList;
import com.json.data.ResultMap;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds devices: each unprovisioned device found is provisioned at the next free unicast address,
 * then bound to the app key; a bound device becomes a node of the network. Scanning then goes on.
 */
public class Provisioner implements EventListener<String> {
    /**
     * Only devices bound since this object was made, in binding order; this list is not saved.
     */
    private final List<MeshDevice> newDevices = new ArrayList<>();

    /**
     * Registers with TelinkMeshApplication, so the application's instance must already be set.
     */
    public Provisioner() {
        TelinkMeshApplication app = TelinkMeshApplication.getInstance();
        app.addEventListener(ScanEvent.EVENT_TYPE_DEVICE_FOUND, this);
        app.addEventListener(ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, this);
        app.addEventListener(ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, this);
        app.addEventListener(BindingEvent.EVENT_TYPE_BIND_SUCCESS, this);
        app.addEventListener(BindingEvent.EVENT_TYPE_BIND_FAIL, this);
    }

    public void startProvision() {
        MeshService.getInstance().startScan();
    }

    public void stopProvision() {
        MeshService.getInstance().stopScan();
    }

    public String getNewDevices() {
        ResultList list = new ResultList();
        for (MeshDevice device : newDevices) {
            ResultMap node = new ResultMap();
            node.putValue("deviceName", device.getName());
            node.putValue("meshAddress", device.meshAddress);
            node.putValue("pid", device.compositionData.pid);
            list.add(node);
        }
        // New devices have empty names, since nothing here sets one.
        return list.toJSONString();
    }

    @Override
    public void performed(Event<String> event) {
        MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
        switch (event.getType()) {
            case ScanEvent.EVENT_TYPE_DEVICE_FOUND:
                byte[] uuid = ((ScanEvent) event).getAdvertisingDevice().deviceUUID;
                // The address is computed from saved nodes only, so a device still being
                // provisioned or bound isn't counted yet.
                MeshService.getInstance().startProvisioning(new ProvisioningDevice(uuid, nextAddress(network)));
                break;
            case ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS:
                ProvisioningDevice provisioned = ((ProvisioningEvent) event).getProvisioningDevice();
                // Binding needs the address just assigned; the bound device's composition data
                // comes back in the bind success event.
                MeshService.getInstance().startBinding(new BindingDevice(provisioned.getUnicastAddress(),
                        provisioned.getDeviceUUID(), network.getDefaultAppKeyIndex()));
                break;
            case BindingEvent.EVENT_TYPE_BIND_SUCCESS:
                BindingDevice bound = ((BindingEvent) event).getBindingDevice();
                MeshDevice device = new MeshDevice();
                device.meshAddress = bound.getMeshAddress();
                device.compositionData = bound.getCompositionData();
                network.nodes.add(device);
                // Saved at once, so the node survives a restart and its elements count in the next
                // nextAddress.
                network.save(TelinkMeshApplication.getInstance());
                newDevices.add(device);
                // The scan restarts after each bind so the next unprovisioned device can be found.
                MeshService.getInstance().startScan();
                break;
            default:
                MeshService.getInstance().startScan();
                break;
        }
    }

    /** The first address after the local one and after every node's elements. */
    private int nextAddress(MeshNetwork network) {
        // E.g. localAddress 1 with nodes at 2 with 3 elements and at 5 with 1 element gives max(2,
        // 5, 6) = 6.
        int next = network.localAddress + 1;
        for (MeshDevice device : network.nodes) {
            next = Math.max(next, device.meshAddress + device.compositionData.elements.size());
        }
        return next;
    }
}
