/*
 * Keeps the scenes in the saved network and keeps the lights in step with them. editScene sends a
 * scene store to every listed light and a scene delete to each light that was dropped, deleteScene
 * sends deletes to all of its lights, and callScene recalls the id on 0xFFFF. The last called id
 * is kept in PrefsHelper and reset to 65535 when that scene is deleted. Scene list changes are
 * saved to the network file, and all messages go out through MeshService.
 */
package com.galnetia.mesh.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galnetia.mesh.PrefsHelper;
import com.galnetia.mesh.TelinkMeshApplication;
import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshNetwork;
import com.json.data.ResultList;
import com.json.data.ResultMap;
import com.telink.ble.mesh.core.message.scene.SceneDeleteMessage;
import com.telink.ble.mesh.core.message.scene.SceneRecallMessage;
import com.telink.ble.mesh.core.message.scene.SceneStoreMessage;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The network's scenes: each light of a scene stores it, and a call recalls it on all nodes. */
public class SceneManager {
    private static final SceneManager instance = new SceneManager();

    public static SceneManager getInstance() {
        return instance;
    }

    private MeshNetwork network() {
        return TelinkMeshApplication.getInstance().getMeshNetwork();
    }

    public JSONArray getScenes() {
        // Round-trips through JSON text to give a fastjson array of the scene fields.
        return JSON.parseArray(JSON.toJSONString(network().scenes));
    }

    /** Every light, each with whether it is in the scene (0: a new scene). */
    public JSONArray getAllLights(int sceneId) {
        // Null for an unknown id such as 0, so every light comes back unselected.
        MeshNetwork.Scene scene = network().getScene(sceneId);
        ResultList list = new ResultList();
        for (MeshDevice device : network().nodes) {
            ResultMap light = new ResultMap();
            light.putValue("deviceName", device.getName());
            light.putValue("meshAddress", device.meshAddress);
            light.putValue("roomName", device.getRoomName());
            light.putValue("selected", scene != null && scene.states.contains(device.meshAddress));
            list.add(light);
        }
        return list;
    }

    public boolean isNameRepeated(String name) {
        for (MeshNetwork.Scene scene : network().scenes) {
            if (name.equals(scene.name)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasScene(int sceneId) {
        return network().getScene(sceneId) != null;
    }

    public void addScene(int sceneId, List devices, String name, String icon) {
        MeshNetwork.Scene scene = new MeshNetwork.Scene();
        scene.id = sceneId;
        // The scene goes in first because editScene looks it up by id.
        network().scenes.add(scene);
        editScene(sceneId, devices, name, icon);
    }

    /** Each listed device stores the scene; a device dropped from it deletes it. */
    public void editScene(int sceneId, List devices, String name, String icon) {
        MeshNetwork.Scene scene = network().getScene(sceneId);
        List<Integer> addresses = new ArrayList<>();
        for (Object device : devices) {
            // Each device is a map whose "meshAddress" may be any Number, e.g. an Integer or a
            // Long.
            addresses.add(((Number) ((Map) device).get("meshAddress")).intValue());
        }
        // Deletes go to lights in the old list but not the new one; e.g. old [2, 3] and new [3, 4]
        // send a delete to 2, then stores to 3 and 4.
        for (Integer address : scene.states) {
            if (!addresses.contains(address)) {
                send(SceneDeleteMessage.getSimple(address, network().getDefaultAppKeyIndex(), sceneId, true, 1));
            }
        }
        for (Integer address : addresses) {
            // Stores go to every listed light, kept ones too, so each records its present state
            // under the id.
            send(SceneStoreMessage.getSimple(address, network().getDefaultAppKeyIndex(), sceneId, true, 1));
        }
        // The list is replaced only after the messages, since the loop above reads the old one.
        scene.states = addresses;
        scene.name = name;
        scene.icon = icon;
        network().save(TelinkMeshApplication.getInstance());
    }

    public void deleteScene(int sceneId) {
        MeshNetwork.Scene scene = network().getScene(sceneId);
        if (scene == null) {
            return;
        }
        for (Integer address : scene.states) {
            send(SceneDeleteMessage.getSimple(address, network().getDefaultAppKeyIndex(), sceneId, true, 1));
        }
        network().scenes.remove(scene);
        network().save(TelinkMeshApplication.getInstance());
        // 65535 is the value PrefsHelper reports when no scene was called.
        if (PrefsHelper.getLastSceneId(TelinkMeshApplication.getInstance()) == sceneId) {
            PrefsHelper.setLastSceneId(TelinkMeshApplication.getInstance(), 65535);
        }
    }

    public void callScene(int sceneId) {
        // Sent to 0xFFFF so every node that stored the id recalls it; the id is recorded as last
        // called whatever the nodes do.
        send(SceneRecallMessage.getSimple(0xFFFF, network().getDefaultAppKeyIndex(), sceneId, false, 0));
        PrefsHelper.setLastSceneId(TelinkMeshApplication.getInstance(), sceneId);
    }

    private void send(com.telink.ble.mesh.core.message.MeshMessage message) {
        MeshService.getInstance().sendMeshMessage(message);
    }
}
