/*
 * Lists devices and room groups, renames devices, syncs device time, queries light status and adds
 * or removes a group subscription on mesh devices, returning lists as ResultList/ResultMap and
 * posting operation results to Flutter. A subscription runs as a chain: startSubscription resets
 * modelIndex and calls subscribeNextModel, which sends one ModelSubscriptionSetMessage for the
 * current default sub-model, and each SUCCESS status handled in performed advances modelIndex and
 * continues until the list is exhausted. A status query sets waitingStatus and registers for CTL
 * and HSL replies; performed may answer a CTL reply with an HSL query and turns the HSL reply into
 * a lightness percentage for the plugin. The fields hold the state of one operation at a time, so
 * starting a new subscription or status query overwrites what a pending one relies on.
 */
package com.galnetia.mesh.control;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;

import com.json.data.ResultList;
import com.json.data.ResultMap;
import com.galnetia.mesh.MeshFlutterPlugin;
import com.galnetia.mesh.PrefsHelper;
import com.galnetia.mesh.TelinkMeshApplication;
import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.RoomGroup;
import com.galnetia.mesh.model.TimeZoneHelper;
import com.idlefish.flutterboost.FlutterBoost;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlGetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage;
import com.telink.ble.mesh.core.message.lighting.HslGetMessage;
import com.telink.ble.mesh.core.message.lighting.HslStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage;
import com.telink.ble.mesh.core.message.time.TimeSetMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.MeshLogger;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Listens for subscription status from construction onward, and for CTL and HSL status only while
 * a status query is pending; unregister passes this instance to removeEventListener.
 */
public class LightGroupController implements EventListener<String> {

    private Context context;
    /**
     * Called only when a removal (opType 1) has gone through every model.
     */
    private OnDoneListener callback;
    /**
     * Group address being added or removed; startSubscription sets it to the room address, or to
     * the room's mapped id for pid 101 devices.
     */
    private int targetAddress;
    /**
     * Walked in order by subscribeNextModel, with modelIndex as the position; the index moves
     * forward on each successful status and on each model the device does not have.
     */
    private MeshSigModel[] models = MeshSigModel.getDefaultSubList();
    /**
     * Passed unchanged into ModelSubscriptionSetMessage; at the end of the chain 0 adds
     * targetAddress to the device's subscriptions and other values remove it.
     */
    private int opType;
    private int modelIndex = 0;

    /**
     * This is the address whose stored HSLMODEL and LIGHTNESS preferences are read when replies
     * arrive. getLightStatus sets it only for devices with an HSL element; otherwise it keeps its
     * previous value.
     */
    private int statusAddress = -1;
    /**
     * True from getLightStatus until the status chain ends; CTL or HSL replies that arrive while
     * it is false only unregister the listener.
     */
    private boolean waitingStatus = false;
    /**
     * Created with no explicit Looper, so the timeout runnable runs on the Looper of the thread
     * that built this controller.
     */
    private Handler handler;

    /**
     * Registers for subscription status and saves the mesh network at once, before any operation
     * runs.
     */
    public LightGroupController(){
        handler = new Handler();
        context = TelinkMeshApplication.getInstance();
        TelinkMeshApplication.getInstance().addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
        TelinkMeshApplication.getInstance().getMeshNetwork().save(TelinkMeshApplication.getInstance());
    }


    /**
     * Returns null rather than an empty list when the group has no devices; otherwise one map per
     * device, with the model number looked up from the device's pid.
     */
    public ResultList buildDeviceList(int optAddress) {
        MeshLogger.e("optAddress == " + optAddress);

        int belongGroupAddress = optAddress;
        List<MeshDevice> childDeviceList = TelinkMeshApplication.getInstance().getDevicesInGroup(belongGroupAddress);
        if (childDeviceList.size() == 0) {
            return null;
        }

        ResultList nodeList = new ResultList();
        for (MeshDevice deviceInfo : childDeviceList
        ) {
            ResultMap node = new ResultMap();
            node.putValue("deviceName", deviceInfo.getName());
            node.putValue("meshAddress", deviceInfo.meshAddress);
            node.putValue("pid", deviceInfo.compositionData.pid);
            node.putValue("roomName", deviceInfo.getRoomName());
            node.putValue("status", deviceInfo.getOnOff());
            node.putValue("modelNo", TelinkMeshApplication.getInstance().getModelNo(deviceInfo.compositionData.pid));
            nodeList.add(node);
        }

        return nodeList;
    }

    public void unregister() {
        TelinkMeshApplication.getInstance().removeEventListener(this);
    }

    /**
     * The 3-second timeout is posted before any check, so every path must reach sendOptResult to
     * cancel it; 0xffff reports success without sending anything. For other rooms meshAddress must
     * name a known device, since its composition data is read directly.
     */
    public void startSubscription(int meshAddress,int roomAddress, int opType) {
        // reports failure unless a result is sent within 3 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendOptResult(false);
            }
        }, 3000);

        if (roomAddress == 0xffff) {
            sendOptResult(true);
            return;
        }
        MeshDevice deviceInfo = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress);

        // devices with pid 101 subscribe to a mapped group address
        if (deviceInfo.compositionData.pid == 101) {
            targetAddress = TelinkMeshApplication.getInstance().getMappedId(roomAddress);
        } else {
            targetAddress = roomAddress;
        }
        // Restarts the chain at the first default model and stores opType for subscribeNextModel,
        // which reads both across the asynchronous replies.
        modelIndex = 0;
        this.opType = opType;
        subscribeNextModel(meshAddress);

    }

    public void setCallback(OnDoneListener callback) {
        this.callback = callback;
    }

    /**
     * meshAddress must name a known device; the network is saved after every rename and the method
     * always returns true.
     */
    public boolean setDeviceName(int meshAddress,String newName) {
        TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress).setName(newName);
        TelinkMeshApplication.getInstance().getMeshNetwork().save(context);
        return true;
    }

    /**
     * The 0xffff room is listed only when it has devices; other rooms above 0xC006 are always
     * skipped, and the rest are listed when either the room or its mapped group has devices.
     * Example: room 0xC002 with no direct devices but one device in its mapped group is listed,
     * while 0xC007 is skipped whatever it contains.
     */
    public ResultList buildRoomList() {
        ResultList nodeList = new ResultList();
        List<RoomGroup> allRoomList = TelinkMeshApplication.getInstance().getMeshNetwork().groups;
        if (allRoomList.size() > 0) {
            for (RoomGroup childRoomInfo : allRoomList) {
                if (childRoomInfo.address == 0xffff) {
                    if (TelinkMeshApplication.getInstance().getDevicesInGroup(childRoomInfo.address).size() <= 0) {
                        continue;
                    }
                } else {
                    if (childRoomInfo.address > 0xC006) {
                        continue;
                    }
                    List<MeshDevice> roomDevices = TelinkMeshApplication.getInstance().getDevicesInGroup(childRoomInfo.address);
                    int mappedGroup = TelinkMeshApplication.getInstance().getMappedId(childRoomInfo.address);
                    List<MeshDevice> mappedDevices = TelinkMeshApplication.getInstance().getDevicesInGroup(mappedGroup);
                    if (roomDevices.size() <= 0 && mappedDevices.size() <= 0) {
                        continue;
                    }
                }
                ResultMap node = new ResultMap();

                // The shown name is a string resource chosen from the stored room name, not the
                // stored name itself.
                int res = TelinkMeshApplication.getInstance().getGroupNameResId(childRoomInfo.name);
                node.putValue("roomName",TelinkMeshApplication.getInstance().getString(res));
                node.putValue("roomAddress",childRoomInfo.address);
                nodeList.add(node);
            }
        }
        return nodeList;
    }
    /**
     * Returns an empty string for unknown or low-power devices. Otherwise it sends one query to
     * the first model the device has, in the order CTL, HSL, lightness, on/off. It then returns at
     * once with cached values, and the reply is handled later in performed.
     */
    public String getLightStatus(int meshAddress) {

        MeshDevice deviceInfo = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress);
        if (deviceInfo == null) {
            return "";
        }
        if (deviceInfo.compositionData.lowPowerSupport()) {
            return "";
        }
        // Set before the listeners are added so that performed accepts the reply to this query.
        waitingStatus = true;

        TelinkMeshApplication.getInstance().addEventListener(HslStatusMessage.class.getName(),this);
        TelinkMeshApplication.getInstance().addEventListener(CtlStatusMessage.class.getName(),this);

        MeshService meshService = MeshService.getInstance();
        int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
        int ctlSrc = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_CTL_S.modelId);
        int hslSrc = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId);

        if (ctlSrc != -1) {

            // A CTL reply can lead to a follow-up HSL query only when both elements exist, so only
            // that case and a direct HSL query record statusAddress.
            if (hslSrc != -1) {
                statusAddress = meshAddress;
            }
            CtlGetMessage ctlMessage = CtlGetMessage.getSimple(ctlSrc, appKeyIndex, 0);
            meshService.sendMeshMessage(ctlMessage);
        } else {
            // Same lookup as hslSrc, so this branch runs only for devices that have no CTL
            // element.
            int hslQueryAddr = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId);
            if (hslQueryAddr != -1) {
                statusAddress = meshAddress;
                HslGetMessage hslGetMessage = HslGetMessage.getSimple(hslQueryAddr,appKeyIndex, 0);
                meshService.sendMeshMessage(hslGetMessage);
            } else {
                int lumQueryAddr = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHTNESS_S.modelId);
                if (lumQueryAddr != -1) {
                    LightnessGetMessage lumineMessage = LightnessGetMessage.getSimple(lumQueryAddr, appKeyIndex, 0);
                    meshService.sendMeshMessage(lumineMessage);
                } else {
                    int onoffQueryAddr = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_G_ONOFF_S.modelId);
                    if (onoffQueryAddr != -1) {
                        OnOffGetMessage onOffGetMessage = OnOffGetMessage.getSimple(onoffQueryAddr, appKeyIndex, 0);
                        meshService.sendMeshMessage(onOffGetMessage);
                    }
                }
            }
        }

        // The returned values come from the device's cached state, not from the reply to the query
        // just sent.
        int currentOnoff = deviceInfo.getOnOff();
        SparseBooleanArray lumArray = deviceInfo.getLumElements();
        SparseBooleanArray tempArray = deviceInfo.getTempElements();

        ResultMap node = new ResultMap();
        // With Bluetooth off only onoff = -1 is returned. Otherwise lum is 0 in plugin HSL mode
        // and -1 without lightness elements, temp is -1 without temperature elements, and
        // hslEleAdr is -1 without an HSL element.
        if (!meshService.isBluetoothEnabled()) {
            node.putValue("onoff", -1);
        }else{
            node.putValue("onoff",currentOnoff);
            node.putValue("lum",MeshFlutterPlugin.getInstance().isHsl() ? 0 : ((lumArray != null) ? deviceInfo.lum : -1));
            node.putValue("temp",((tempArray != null) ? deviceInfo.temp : -1));
            node.putValue("hslEleAdr",hslSrc);
        }

        return node.toJsonString();
    }
    /**
     * Sends the current TAI time and zone offset to the element holding the time model; it only
     * logs and returns when the device has none, and the log shows whether sendMeshMessage
     * accepted the message.
     */
    public void syncTime(int meshAddress) {
        MeshDevice deviceInfo = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress);
        long time = MeshUtils.getTaiTime();
        int zone = TimeZoneHelper.getZoneOffset();
        int eleAdr = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_TIME_S.modelId);
        if (eleAdr == -1) {
            MeshLogger.e("Time Model Not Found !");
            return;
        }
        TimeSetMessage timeSetMessage = TimeSetMessage.getSimple(eleAdr, TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex(), time, zone, 1);
        String logTime = "setTime time: " + time + " zone " + zone;
        MeshLogger.d(MeshService.getInstance().sendMeshMessage(timeSetMessage) ? logTime : "setTime fail");
    }

    @Override
    public void performed(Event<String> event) {

        String eventType = event.getType();

        if (eventType.equals(ModelSubscriptionStatusMessage.class.getName())) {

            NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
            ModelSubscriptionStatusMessage modelSubscriptionStatusMessage = (ModelSubscriptionStatusMessage) notificationMessage.getStatusMessage();
            // On success the chain continues with the reply's source address as the device
            // address; any other status reports failure, and the chain stops there.
            if (modelSubscriptionStatusMessage.getStatus() == ConfigStatus.SUCCESS.code) {
                MeshLogger.e("ConfigStatus.SUCCESS.code");
                modelIndex++;
                subscribeNextModel(notificationMessage.getSrc());
            } else {
                MeshLogger.e("grouping status fail!");
                sendOptResult(false);
            }
        } else if(eventType.equals(CtlStatusMessage.class.getName())){
            if(waitingStatus){

                // An HSL follow-up is sent only when the HSLMODEL preference for statusAddress is
                // true and the device still has an HSL element; waitingStatus then stays true for
                // the HSL reply, and every other path ends the wait.
                boolean isHsl = PrefsHelper.getBoolean(TelinkMeshApplication.getInstance(), "HSLMODEL" + statusAddress);
                MeshLogger.e("HSLMODEL" + statusAddress + "==isHsl = " + isHsl);

                if (isHsl) {
                    MeshDevice deviceInfo = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(statusAddress);
                    if (deviceInfo != null) {
                        MeshService meshService = MeshService.getInstance();
                        int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
                        int hslQueryAdr = deviceInfo.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId);

                        if (hslQueryAdr != -1) {
                            HslGetMessage hslGetMessage = HslGetMessage.getSimple(hslQueryAdr, appKeyIndex, 0);
                            MeshFlutterPlugin.getInstance().setHsl(true);
                            meshService.sendMeshMessage(hslGetMessage);
                        } else {
                            waitingStatus = false;
                        }
                    } else {
                        waitingStatus = false;
                    }
                } else {
                    waitingStatus = false;
                }
            }
            // The CTL listener is dropped after any CTL event, so each getLightStatus call
            // registers it again.
            TelinkMeshApplication.getInstance().removeEventListener(CtlStatusMessage.class.getName(),this);
        }
        else if (eventType.equals(HslStatusMessage.class.getName())){
            if (waitingStatus) {
                StatusNotificationEvent e = (StatusNotificationEvent) event;
                HslStatusMessage statusMessage = (HslStatusMessage) e.getNotificationMessage().getStatusMessage();

                // Converts the reply to a percentage of the LIGHTNESS value stored for
                // statusAddress, capped at 100. Example: reply 32768 over stored 65535 gives
                // 50.0008, which rounds to 50. A result of 0 leaves the plugin's lightness
                // unchanged, but the change notice is still sent.
                int currentLightness = PrefsHelper.getInt(TelinkMeshApplication.getInstance(),  "LIGHTNESS"+statusAddress);
                int value = Math.round((float)statusMessage.getLightness() / currentLightness * 100 );
                if (value > 100) {
                    value = 100;
                }

                if(value != 0){
                    MeshFlutterPlugin.getInstance().setLightness(value);
                }

                MeshFlutterPlugin.getInstance().notifyStatusChange();
                waitingStatus = false;
            }
            TelinkMeshApplication.getInstance().removeEventListener(HslStatusMessage.class.getName(),this);
        }

    }


    /**
     * Clears every pending callback and message on the handler, which includes the timeout, then
     * posts the boolean result to Flutter as an event_type_opt_groups event.
     */
    private void sendOptResult(boolean result) {
        handler.removeCallbacksAndMessages(null);
        Map<String, Object> param = new WeakHashMap<>();
        param.put("event_type", "event_type_opt_groups");
        param.put("value", result);
        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", param);
    }

    /**
     * Past the last model, updates the device's subscriptions and each room's selected flag. A
     * model the device lacks is skipped by recursing with the next index. A failed send reports
     * failure, and a sent message waits for its status in performed.
     */
    private void subscribeNextModel(int meshAddress) {
        MeshDevice deviceInfo = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(meshAddress);
        MeshLogger.e(models.length + "==setNextModel--modelIndex-->" + modelIndex);

        if (modelIndex > models.length - 1) {
            MeshLogger.e("setNextModel in line");
            if (opType == 0) {
                // Only an add reports success here; a removal leaves the result and the pending
                // timeout to other code.
                deviceInfo.subscriptions.add(Integer.valueOf(targetAddress));
                sendOptResult(true);

            } else {
                MeshLogger.e(deviceInfo.subscriptions.size() + "==remove addr == " + targetAddress);
                // Integer.valueOf passes the address as an object, so the removal matches by
                // value.
                deviceInfo.subscriptions.remove(Integer.valueOf(targetAddress));
            }
            if (opType == 1){
                if (callback != null) {
                    callback.onDone();
                }
            }

            // Recomputes the selected flag of every room: true only when its address appears in
            // the device's subscriptions. Example: subscriptions [0xC001] select room 0xC001 and
            // clear all the others.
            List<RoomGroup> allRoomList = TelinkMeshApplication.getInstance().getMeshNetwork().groups;
            if (deviceInfo.subscriptions==null || deviceInfo.subscriptions.size()==0){
                for (RoomGroup roomGroup : allRoomList
                ) {
                    roomGroup.selected = false;
                }
            }else{
                for (RoomGroup roomGroup : allRoomList
                ) {
                    roomGroup.selected = false;
                    for (Integer roomGroupId : deviceInfo.subscriptions
                    ) {
                        if (roomGroupId == roomGroup.address){
                            roomGroup.selected = true;
                            break;
                        }
                    }
                }
            }



            return;
        }
        // -1 means no element of the device holds the current model.
        int eleAdr = deviceInfo.getTargetEleAdr(models[modelIndex].modelId);
        MeshLogger.e(eleAdr + "==eleAdr modelIndex--->" + modelIndex);

        if (eleAdr == -1) {
            modelIndex++;
            subscribeNextModel(meshAddress);
            return;
        }

        // Addressed to the device itself, telling element eleAdr to add or remove targetAddress
        // for the current model, with opType choosing which.
        ModelSubscriptionSetMessage modelSubscriptionSetMessage = ModelSubscriptionSetMessage.getSimple(meshAddress, opType, eleAdr, targetAddress, models[modelIndex].modelId, true);
        if (!MeshService.getInstance().sendMeshMessage(modelSubscriptionSetMessage)) {
            MeshLogger.e("setting fail!");
            sendOptResult(false);
        }
    }


    public interface OnDoneListener {
        void onDone();
    }



}
