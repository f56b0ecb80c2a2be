package com.galnetia.mesh.model;

import android.util.SparseBooleanArray;

import com.alibaba.fastjson.JSONObject;
import com.galnetia.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.Scheduler;

import java.util.ArrayList;
import java.util.List;

/** A node of the network; its elements have consecutive addresses from meshAddress on. */
public class MeshDevice {
    public int meshAddress;
    public CompositionData compositionData;
    /** Brightness and colour temperature, in percent. */
    public int lum = 100;
    public int temp = 0;
    public List<Integer> subscriptions = new ArrayList<>();
    public List<Scheduler> schedulers = new ArrayList<>();
    private String name = "";
    /** -1 offline, 0 off, 1 on. */
    private int onOff = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    /** The name of the first group it is subscribed to, "" when none. */
    public String getRoomName() {
        TelinkMeshApplication app = TelinkMeshApplication.getInstance();
        for (RoomGroup group : app.getMeshNetwork().groups) {
            if (subscriptions.contains(group.address)) {
                return app.getString(app.getGroupNameResId(group.name));
            }
        }
        return "";
    }

    /** The address of the first element holding the model, -1 if none. */
    public int getTargetEleAdr(int modelId) {
        SparseBooleanArray elements = getElements(modelId);
        return elements == null ? -1 : elements.keyAt(0);
    }

    public SparseBooleanArray getLumElements() {
        return getElements(MeshSigModel.SIG_MD_LIGHTNESS_S.modelId);
    }

    public SparseBooleanArray getTempElements() {
        return getElements(MeshSigModel.SIG_MD_LIGHT_CTL_TEMP_S.modelId);
    }

    /** The element addresses holding the model, null if none. */
    private SparseBooleanArray getElements(int modelId) {
        SparseBooleanArray array = new SparseBooleanArray();
        for (int i = 0; i < compositionData.elements.size(); i++) {
            for (int id : compositionData.elements.get(i).sigModels) {
                if (id == modelId) {
                    array.put(meshAddress + i, true);
                }
            }
        }
        return array.size() == 0 ? null : array;
    }

    /** Replaces the scheduler of the same index. */
    public void saveScheduler(Scheduler scheduler) {
        schedulers.removeIf(s -> s.getIndex() == scheduler.getIndex());
        schedulers.add(scheduler);
    }

    public JSONObject getInfoJson() {
        JSONObject info = new JSONObject();
        info.put("meshAddress", meshAddress);
        info.put("deviceName", name);
        info.put("roomName", getRoomName());
        info.put("pid", compositionData.pid);
        info.put("vid", compositionData.vid);
        info.put("modelNo", TelinkMeshApplication.getInstance().getModelNo(compositionData.pid));
        info.put("onoff", onOff);
        return info;
    }
}
