/*
 * At process start, loads the saved mesh network or makes and saves a new one, hands it to
 * MeshService, then lets MeshFlutterPlugin register its listeners. The instance and the network
 * are set before the service and the plugin are touched. MeshService delivers every event to
 * onEventHandle, which first updates node state from status notifications, or marks all nodes
 * offline on disconnect, then passes the event to the listeners registered for its type. A node
 * change also raises a MeshDeviceEvent through the same dispatch.
 */
package com.galnetia.mesh;

import android.app.Application;

import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshDeviceEvent;
import com.galnetia.mesh.model.MeshNetwork;
import com.galnetia.mesh.model.TimeZoneHelper;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: loads (or makes) the mesh network, sets up the mesh service with it and registers the
 * Flutter plugin. It is also the event bus: mesh events update the nodes, then go to listeners.
 */
public class TelinkMeshApplication extends Application implements EventHandler {
    /**
     * Set in onCreate and null before it, so static callers depend on onCreate having run.
     */
    private static TelinkMeshApplication instance;
    private MeshNetwork meshNetwork;
    /**
     * Listeners by event type; one listener may sit under several types, but at most once per
     * type.
     */
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    public static TelinkMeshApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // load returns null both when there is no file and when reading or parsing fails, so a bad
        // file is replaced by a new network with new keys.
        meshNetwork = MeshNetwork.load(this);
        if (meshNetwork == null) {
            meshNetwork = MeshNetwork.create();
            meshNetwork.save(this);
        }
        MeshService.getInstance().init(this, this);
        MeshService.getInstance().setupMeshNetwork(meshNetwork.toConfiguration());
        MeshFlutterPlugin.getInstance().registerListeners();
    }

    public MeshNetwork getMeshNetwork() {
        return meshNetwork;
    }

    public void setMeshNetwork(MeshNetwork meshNetwork) {
        this.meshNetwork = meshNetwork;
    }

    public void addEventListener(String type, EventListener<String> listener) {
        // computeIfAbsent makes the list on first use of a type; the contains check keeps a
        // repeated add from calling a listener twice per event.
        List<EventListener<String>> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeEventListener(EventListener<String> listener) {
        // Removes the listener from every type at once, e.g. a Provisioner registered under five
        // types.
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void removeEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Listeners may remove themselves while handling, so a copy is walked. */
    public void dispatchEvent(Event<String> event) {
        List<EventListener<String>> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener<String> listener : new ArrayList<>(list)) {
                listener.performed(event);
            }
        }
    }

    @Override
    public void onEventHandle(Event<String> event) {
        if (event instanceof StatusNotificationEvent) {
            updateNode(((StatusNotificationEvent) event).getNotificationMessage());
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            for (MeshDevice device : meshNetwork.nodes) {
                device.setOnOff(-1);
            }
        }
        // Dispatch comes after the update so listeners already see the new node state.
        dispatchEvent(event);
    }

    private void updateNode(NotificationMessage message) {
        MeshDevice device = null;
        // A node owns the source when the source lies in its element range, e.g. a node at 5 with
        // 3 elements owns 5, 6 and 7. There is no break, so if ranges overlapped the last matching
        // node would win; a source outside every node is dropped below.
        for (MeshDevice node : meshNetwork.nodes) {
            int elements = node.compositionData.elements.size();
            if (message.getSrc() >= node.meshAddress && message.getSrc() < node.meshAddress + elements) {
                device = node;
            }
        }
        StatusMessage status = message.getStatusMessage();
        if (device == null) {
            return;
        }
        if (status instanceof OnOffStatusMessage) {
            int onOff = ((OnOffStatusMessage) status).getPresentOnOff();
            // The change event is raised only when the value differs, so repeated reports of the
            // same state stay quiet.
            if (device.getOnOff() != onOff) {
                device.setOnOff(onOff);
                dispatchEvent(new MeshDeviceEvent(this, MeshDeviceEvent.EVENT_TYPE_NODE_STATUS_CHANGED, device));
            }
            // a node switched on by the plugin that asked for it reports its brightness next
            int lumAdr = device.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHTNESS_S.modelId);
            // The flag is cleared before the get, so one request yields one get; a node without a
            // lightness element leaves the flag set for the next node that reports on.
            if (onOff == 1 && MeshFlutterPlugin.getInstance().isNeedGetLum() && lumAdr != -1) {
                MeshFlutterPlugin.getInstance().setNeedGetLum(false);
                MeshService.getInstance().sendMeshMessage(
                        LightnessGetMessage.getSimple(lumAdr, meshNetwork.getDefaultAppKeyIndex(), 1));
            }
        } else if (status instanceof LightnessStatusMessage) {
            // Lightness and temperature statuses on their own update the fields without a change
            // event; only the CTL status below raises one. E.g. lightness 32768 gives
            // round(50.0008) = 50 percent.
            device.lum = TimeZoneHelper.lightnessToLum(((LightnessStatusMessage) status).getPresentLightness());
        } else if (status instanceof CtlTemperatureStatusMessage) {
            device.temp = TimeZoneHelper.temperatureToPercent(((CtlTemperatureStatusMessage) status).getPresentTemperature());
        } else if (status instanceof CtlStatusMessage) {
            int lum = TimeZoneHelper.lightnessToLum(((CtlStatusMessage) status).getPresentLightness());
            // E.g. temperature 10400 gives (10400 - 800) * 100 / 19200 = 50 percent.
            int temp = TimeZoneHelper.temperatureToPercent(((CtlStatusMessage) status).getPresentTemperature());
            if (device.lum != lum || device.temp != temp) {
                device.lum = lum;
                device.temp = temp;
                dispatchEvent(new MeshDeviceEvent(this, MeshDeviceEvent.EVENT_TYPE_NODE_STATUS_CHANGED, device));
            }
        }
    }

    /** Nodes subscribed to the group; 0xFFFF gives all nodes. */
    public List<MeshDevice> getDevicesInGroup(int address) {
        List<MeshDevice> devices = new ArrayList<>();
        for (MeshDevice device : meshNetwork.nodes) {
            if (address == 0xFFFF || device.subscriptions.contains(address)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public int getGroupDeviceCount(int address) {
        return getDevicesInGroup(address).size();
    }

    /** The hidden group paired with room 0xC000 + i is 0xC007 + i; devices with pid 101 join it. */
    public int getMappedId(int roomAddress) {
        return roomAddress + 7;
    }

    public int getGroupNameResId(String name) {
        // getIdentifier returns 0 when no string resource has that name.
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    public String getModelNo(int pid) {
        int id = getResources().getIdentifier("model_no_" + pid, "string", getPackageName());
        // Looks up "model_no_" + pid, e.g. pid 101 looks up model_no_101; an unknown pid yields
        // "".
        return id == 0 ? "" : getString(id);
    }
}
