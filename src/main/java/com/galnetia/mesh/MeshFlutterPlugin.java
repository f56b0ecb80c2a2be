/*
 * Connects a Flutter UI to a Bluetooth mesh lighting network. One shared instance receives method
 * calls on the "flutter_native_channel" channel and turns them into mesh messages and into scene,
 * group, scheduler, provisioning and OTA operations. It answers through the call's result, or
 * later through FlutterBoost events. Mesh status events come back through performed, which filters
 * most of them by optMeshAddress, the device the UI has open, and pushes status, power, deletion
 * and scheduler events to Flutter. Colour state is shared between the two paths through fields
 * such as hasSetHsl, isAdjustingHsl and lightness, and through the preference keys HSLMODEL, HUE,
 * SAT and LIGHTNESS suffixed with a device address. registerListeners must run once the
 * FlutterBoost engine exists, and getNodeStatus loads the stored mode that setLum then relies on.
 */
package com.galnetia.mesh;

import android.content.Intent;
import android.os.Handler;
import android.util.SparseBooleanArray;

import androidx.core.graphics.ColorUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.galnetia.mesh.control.HttpClient;
import com.galnetia.mesh.control.LightGroupController;
import com.galnetia.mesh.control.OtaUpdater;
import com.galnetia.mesh.control.Provisioner;
import com.galnetia.mesh.control.SceneManager;
import com.galnetia.mesh.control.SchedulerController;
import com.galnetia.mesh.model.AppConfig;
import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshDeviceEvent;
import com.galnetia.mesh.model.MeshNetwork;
import com.galnetia.mesh.model.RoomGroup;
import com.galnetia.mesh.model.TimeZoneHelper;
import com.galnetia.mesh.model.json.MeshImporter;
import com.galnetia.mesh.util.PermissionHelper;
import com.galnetia.mesh.util.QrResponse;
import com.galnetia.mesh.util.ToastHelper;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.FirmwareUpdateInfoGetMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.FirmwareUpdateInfoStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureSetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureStatusMessage;
import com.telink.ble.mesh.core.message.lighting.HslSetMessage;
import com.telink.ble.mesh.core.message.lighting.HslStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;
import com.telink.ble.mesh.core.message.scheduler.SchedulerActionStatusMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerGetMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerSetMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerStatusMessage;
import com.telink.ble.mesh.entity.Scheduler;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.FirmwareUpdatingEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Implements the mesh EventListener so the instance that answers channel calls also receives the
 * status events registered in registerListeners.
 */
public class MeshFlutterPlugin implements EventListener<String> {

    /**
     * Address of the device the UI has open. It is set by getDeviceInfo, getNodeStatus, kickOut
     * and setScheduler, and reset to 0 by cleanDeviceInfo and deleteDevice. HSL, vendor power and
     * temperature reports are compared with it, so only that device's reports are handled.
     */
    private int optMeshAddress;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the same fields and handler.
     */
    private static final MeshFlutterPlugin instance = new MeshFlutterPlugin();
    /**
     * Each constant is matched against call.method in handleMethodCall, so the string must equal
     * what the Flutter side sends, including spellings such as callScence and the snake_case
     * names.
     */
    private final String platformVersionMethod = "getPlatformVersion";
    private final String meshDevicesMethod = "getMeshDevices";
    private final String showRoomsMethod = "getShowRooms";
    private final String startProvisionMethod = "startProvision";
    private final String stopProvisionMethod = "stopProvision";
    private final String newDevicesMethod = "getNewDevices";
    private final String setDeviceExtrMethod = "setDeviceExtr";
    private final String setDeviceRoomMethod = "setDeviceRoom";
    private final String setDeviceAliasMethod = "setDeviceAlias";
    private final String deviceInfoMethod = "getDeviceInfo";
    private final String nodeStatusMethod = "getNodeStatus";
    private final String cleanDeviceInfoMethod = "cleanDeviceInfo";

    //設置控其它
    private final String setPowerMethod = "setPower";
    private final String setLumMethod = "setLum";
    private final String setTempMethod = "setTemp";
    private final String setTempLevelMethod = "setTempLevel";
    private final String setColorMethod = "setColor";
    private final String groupsMethod = "getGroups";
    private final String groupInfosMethod = "getGroupInfos";
    private final String kickOutMethod = "kickOut";
    private final String setSchedulerMethod = "setScheduler";
    private final String devVersionMethod = "getDevVersion";
    private final String devSchedulersMethod = "getDevSchedulers";
    private final String delDevSchedulerMethod = "delDevScheduler";
    private final String checkPermissionMethod = "checkPermission";
    private final String toSetPermissionMethod = "toSetPermission";
    private final String vendorPowerMethod = "getVendorPower";
    private final String setVendorPowerMethod = "setVendorPower";

    //場景
    private final String callSceneMethod = "callScence";
    private final String saveSceneMethod = "saveScence";
    private final String delSceneMethod = "delScence";
    private final String scenesMethod = "getScenes";
    private final String allLightsMethod = "getAllLights";
    private final String lastSceneIdMethod = "getLastSceneId";
    private final String checkSceneRepeatMethod = "check_scene_repeat";
    private final String qrDataMethod = "get_qr_data";
    private final String loadScanCodeMethod = "load_scan_code";

    //其它
    private final String isBleOnMethod = "is_ble_on";
    private final String startOtaMethod = "start_ota";
    private final String showToastMethod = "showToast";
    private final String exitAppMethod = "exitApp";
    private final String otaCheckVersionMethod = "ota_check_version";

    /**
     * Created lazily by the first call that needs it and dropped by cleanDeviceInfo after
     * unregistering; a later call then creates a fresh one.
     */
    private LightGroupController deviceStore;
    /**
     * Kept across calls once created, so stopProvision and getNewDevices act on the same
     * provisioner that startProvision started.
     */
    private Provisioner provisioner;
    /**
     * Last scheduler built by setScheduler, paired with schedulerAddress, the device it targets;
     * performed saves it to that device when a matching scheduler status arrives.
     */
    private Scheduler scheduler;
    private int schedulerAddress;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that loaded
     * this class. Delayed sends and posted Flutter replies run there, and cleanDeviceInfo and
     * deleteDevice clear every pending task on it.
     */
    private Handler handler = new Handler();
    /**
     * Set from setPower's needGetLum argument, and set to true by a temperature status when the
     * device is off; exposed through isNeedGetLum.
     */
    private boolean needGetLum = false;
    /**
     * Whether the open device is in HSL colour mode. getNodeStatus loads it from preferences and
     * setHsl writes it back; it decides whether setLum sends HSL or plain lightness.
     */
    private boolean isHsl = false;
    /**
     * True from a setColor send until the next HSL status from the open device, which then stores
     * hue, saturation and lightness in preferences instead of reading them back.
     */
    private boolean hasSetHsl = false;
    /**
     * True from an HSL setLum send until the next HSL status, which then only refreshes the UI if
     * it had to switch the device's on/off state to on.
     */
    private boolean isAdjustingHsl = false;
    /**
     * Brightness percentage: 100 after getNodeStatus, then updated by setLum in HSL mode and by
     * HSL status reports; setColor scales its lightness by it.
     */
    private int lightness = 1;
    /**
     * Lightness last sent by setColor; it replaces a zero brightness when an HSL status is
     * converted for storage.
     */
    private int setHslLightness = 0;
    /**
     * Set by setTempLevel and cleared by setTemp; a temperature status that arrives while it is
     * set triggers a lightness query.
     */
    private boolean isTempLevel = false;
    /**
     * Time of the last accepted setPower, setLum, setTemp or setColor call. The four share it, so
     * a call to one can throttle the next call to another.
     */
    private long lastTransmissTime;

    public static MeshFlutterPlugin getInstance() {
        return instance;
    }

    /**
     * Dispatches a Flutter call by method name. Some cases reply at once and some reply later from
     * a callback posted to the handler. Others, such as saveScence, delScence, kickOut or
     * setPower, send no reply and report, if at all, through FlutterBoost events.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        MeshLogger.e("method == " + call.method);
        switch (call.method) {
            case platformVersionMethod: {
                //挑转畫面 test
                Map<String, Object> map = new WeakHashMap<>();
                map.put("type", "channel_type_add_device");
                map.put("method", "startProvision");
                map.put("value", "add");
                //返回參數
                result.success(map);

                Map<String, Object> params = new WeakHashMap<>();
                params.put("type", "event_type_add_device");
                params.put("deviceName", "lamp1");
                params.put("value", "add");
                FlutterBoost.instance().sendEventToFlutter("from_native_add_event", params);
                break;
            }
            case isBleOnMethod: {
                boolean isBleOn = MeshService.getInstance().isBluetoothEnabled();
                result.success(isBleOn);
                break;
            }
            case meshDevicesMethod: {
                // Both arguments are unboxed into primitives, so a missing room or refresh value
                // throws before any reply is sent.
                int mark = call.argument("room");
                boolean notGetLum = call.argument("refresh");
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                Map<String, Object> map = new WeakHashMap<>();
                map.put("method", "getMeshDevices");
                JSONArray list = deviceStore.buildDeviceList(mark);
                if (list != null) {
                    map.put("code", 1);
                    map.put("value", list.toJSONString());
                } else {
                    map.put("code", 0);
                }
                result.success(map);
                // When refresh is true, an on/off query is broadcast to 0xFFFF, the all-nodes
                // address, expecting up to one response per online node. The answers arrive after
                // the reply, as status events.
                if (notGetLum) {
                    int rspMax = TelinkMeshApplication.getInstance().getMeshNetwork().getOnlineNodeCount();
                    OnOffGetMessage message = OnOffGetMessage.getSimple(65535, TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex(), rspMax);
                    MeshService.getInstance().sendMeshMessage(message);
                }
                break;
            }
            case showRoomsMethod: {
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                Map<String, Object> map = new WeakHashMap<>();
                map.put("method", "getShowRooms");
                JSONArray list = deviceStore.buildRoomList();
                // An empty room list answers code 0 with no value; otherwise the answer is code 1
                // with the list as a JSON string.
                if (list.size() > 0) {
                    map.put("code", 1);
                    map.put("value", list.toJSONString());
                    result.success(map);
                } else {
                    map.put("code", 0);
                    result.success(map);
                }
                break;
            }
            case allLightsMethod: {
                JSONArray deviceList;
                // A new scene lists lights for scene id 0 and an existing one for its own id. As
                // with rooms, the answer is code 1 with a value, or code 0 when the list is empty.
                if ((boolean) call.argument("isNew")) {
                    deviceList = SceneManager.getInstance().getAllLights(0);
                } else {
                    int sceneId = call.argument("sceneId");
                    deviceList = SceneManager.getInstance().getAllLights(sceneId);
                }
                Map<String, Object> map = new WeakHashMap<>();
                map.put("method", "getShowRooms");
                if (deviceList.size() > 0) {
                    map.put("code", 1);
                    map.put("value", deviceList.toJSONString());
                    result.success(map);
                } else {
                    map.put("code", 0);
                    result.success(map);
                }
                break;
            }
            case checkSceneRepeatMethod: {
                String sceneName = call.argument("scence_name");
                // Only the entered name is trimmed before it is passed to the check, so leading or
                // trailing spaces from the UI are not part of it.
                boolean isRepeat = SceneManager.getInstance().isNameRepeated(sceneName.trim());
                result.success(isRepeat);
                break;
            }
            case lastSceneIdMethod: {
                int info = -1;
                // 65535 marks that no scene is stored and is replied as -1; any other stored id is
                // replied unchanged.
                int sceneId = PrefsHelper.getLastSceneId(TelinkMeshApplication.getInstance());
                if (sceneId != 65535) {
                    info = sceneId;
                    result.success(info);
                } else {
                    result.success(info);
                }
                break;
            }
            case scenesMethod: {
                Map<String, Object> map = new WeakHashMap<>();
                JSONArray scenes = SceneManager.getInstance().getScenes();
                if (scenes.size() > 0) {
                    map.put("code", 1);
                    map.put("value", scenes.toJSONString());
                    result.success(map);
                } else {
                    map.put("code", 0);
                    result.success(map);
                }
                break;
            }
            case callSceneMethod: {
                int sceneId = call.argument("scence_id");
                int info = -1;
                // Replies 1 when the scene exists, has at least one state and is applied; 0 when
                // it exists with no states; -1 when the id is unknown.
                if (SceneManager.getInstance().hasScene(sceneId)) {//有此場景
                    if (TelinkMeshApplication.getInstance().getMeshNetwork().getScene(sceneId).states.size() > 0) {
                        //開始應用
                        SceneManager.getInstance().callScene(sceneId);
                        result.success(1);
                    } else {
                        result.success(0);
                    }
                } else {
                    result.success(info);
                }
                break;
            }
            case saveSceneMethod: {
                String sceneName = null, iconXml = null;
                int sceneId = call.argument("scence_id");
                List devices = call.argument("devices");
                boolean isEdit = SceneManager.getInstance().hasScene(sceneId);
                // Only ids above 2 carry a theme name and image; ids 0 to 2 are saved with both
                // null. An id that already exists is edited and any other id is added, with no
                // reply sent.
                if (sceneId > 2) {
                    sceneName = call.argument("themeName");
                    iconXml = call.argument("themeImage");
                }
                if (isEdit) {
                    //編輯
                    SceneManager.getInstance().editScene(sceneId, devices, sceneName, iconXml);
                } else {
                    SceneManager.getInstance().addScene(sceneId, devices, sceneName, iconXml);
                }
                break;
            }
            case delSceneMethod: {
                int id = call.argument("scence_id");
                SceneManager.getInstance().deleteScene(id);
                break;
            }
            case startProvisionMethod: //開始沒找對象
                if (provisioner == null) {
                    provisioner = new Provisioner();
                }
                provisioner.startProvision();
                break;
            case stopProvisionMethod:
                if (provisioner == null) {
                    provisioner = new Provisioner();
                }
                provisioner.stopProvision();
                //主動拉一次系統狀態
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int rspMax = TelinkMeshApplication.getInstance().getMeshNetwork().getOnlineNodeCount();
                        OnOffGetMessage onOffGetMessage = OnOffGetMessage.getSimple(65535, TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex(), rspMax);
                        MeshService.getInstance().sendMeshMessage(onOffGetMessage);
                    }
                }, 5000);
                break;
            case newDevicesMethod: {
                if (provisioner == null) {
                    provisioner = new Provisioner();
                }
                // The provisioner's string is passed through unchanged as value.
                String deviceList = provisioner.getNewDevices();
                Map<String, Object> params = new WeakHashMap<>();
                params.put("type", "channel_type_add_device");
                params.put("method", "getNewDevices");
                params.put("value", deviceList);
                result.success(params);
                break;
            }
            case setDeviceExtrMethod: {
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                int meshAddress = call.argument("meshAddress");
                int groupAddress = call.argument("groupAddress");
                String alias = call.argument("alias");
                MeshLogger.e("groupAddress=>" + groupAddress);
                // An empty alias leaves the name as it is; the device is still subscribed to
                // groupAddress with mode 0, the same mode used to join a new room below.
                if (alias.length() != 0) {
                    deviceStore.setDeviceName(meshAddress, alias);
                }
                deviceStore.startSubscription(meshAddress, groupAddress, 0);
                break;
            }
            case setDeviceRoomMethod: {
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                int mAddress = call.argument("meshAddress");
                int newAddress = call.argument("newAddress");
                MeshLogger.e("newAddress=>" + newAddress);
                // The callback is set before the removal with mode 1 starts, so it is in place
                // when that finishes. The return skips the plain join below; without an old room,
                // the device only joins the new one.
                if (call.argument("oldAddress") != null) {
                    int oldAddress = call.argument("oldAddress");
                    MeshLogger.e("oldAddress=>" + oldAddress);
                    // add to the new group once leaving the old one is done
                    deviceStore.setCallback(new LightGroupController.OnDoneListener() {
                        @Override
                        public void onDone() {
                            MeshLogger.e("optDone=>" + newAddress);
                            deviceStore.startSubscription(mAddress, newAddress, 0);
                        }
                    });
                    deviceStore.startSubscription(mAddress, oldAddress, 1);
                    return;
                }
                deviceStore.startSubscription(mAddress, newAddress, 0);
                break;
            }
            case setDeviceAliasMethod: {
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                int address = call.argument("meshAddress");
                String newAlias = call.argument("newAlias");
                deviceStore.setDeviceName(address, newAlias);
                break;
            }
            case deviceInfoMethod: {
                // An unknown address is replied as an empty string; the full device JSON is only
                // logged.
                optMeshAddress = call.argument("meshAddress");
                MeshDevice device = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
                String value = "", jsonStr;
                if (device != null) {
                    value = device.getInfoJson().toJSONString();
                    jsonStr = JSON.toJSONString(device);
                } else {
                    jsonStr = JSON.toJSONString(device);
                }
                MeshLogger.e("GET_DEVICE_INFO-->" + value);
                MeshLogger.e("all inof-->" + jsonStr);
                result.success(value);
                break;
            }
            case nodeStatusMethod: {
                optMeshAddress = call.argument("meshAddress");
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                // Opening a device resets its colour state: no pending setColor, HSL mode reloaded
                // from this address's HSLMODEL key, and brightness back to 100, all before the
                // status is replied.
                hasSetHsl = false;
                isHsl = PrefsHelper.getBoolean(TelinkMeshApplication.getInstance(), "HSLMODEL" + optMeshAddress);
                setLightness(100);
                Object info = deviceStore.getLightStatus(optMeshAddress);
                result.success(info);
                break;
            }
            case cleanDeviceInfoMethod: {
                // Closing the device page clears the selection, unregisters and drops the
                // controller, resets the colour mode, and cancels every pending delayed task,
                // including queued vendor power sends and reset deletions.
                optMeshAddress = 0;
                if (deviceStore != null) {
                    deviceStore.unregister();
                    deviceStore = null;
                }
                hasSetHsl = false;
                isHsl = false;
                handler.removeCallbacksAndMessages(null);
                break;
            }
            case setPowerMethod: {
                long currentTime = System.currentTimeMillis();
                // A call less than 500 ms after the previous accepted command is dropped with no
                // reply and no message.
                if (currentTime - lastTransmissTime < 500) {
                    return;
                }
                lastTransmissTime = currentTime;
                int address = call.argument("meshAddress");
                int value = call.argument("value");
                needGetLum = call.argument("needGetLum");
                int ack = 1;
                boolean needsAck;
                // In Bluetooth mesh, addresses from 0xC000 up are group addresses, so the expected
                // ack count becomes the group's device count, and an empty group sends nothing.
                // For example, a group of 3 devices waits for up to 3 acks, while a single device
                // waits for 1.
                if (address >= 0xC000) {
                    ack = TelinkMeshApplication.getInstance().getGroupDeviceCount(address);
                    if (ack == 0) {
                        break;
                    }
                }
                // With debugFlag set, the message is sent unacknowledged and expects no responses.
                needsAck = !AppConfig.debugFlag;
                OnOffSetMessage onOffSetMessage = OnOffSetMessage.getSimple(address, TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex(), (byte) value, needsAck, needsAck ? ack : 0);
                MeshService.getInstance().sendMeshMessage(onOffSetMessage);
                break;
            }
            case setLumMethod: {
                // A non-immediate call is throttled to one every 320 ms. An immediate call always
                // goes through and also sets the ack flag and the response count to 1.
                boolean isImmediate = call.argument("isImmediate");
                int addImm = isImmediate ? 1 : 0;
                if (addImm == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTransmissTime < 320) {
                        return;
                    }
                    lastTransmissTime = currentTime;
                }
                int address = call.argument("meshAddress");
                int lum = call.argument("progress");
                MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address);
                // The first lightness element of the device, found by keyAt(0), is the target
                // outside HSL mode.
                SparseBooleanArray lumElements = meshDevice.getLumElements();
                MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
                // In HSL mode, brightness is applied by rescaling the stored colour's lightness
                // instead of sending a lightness message.
                if (isHsl()) {
                    hasSetHsl = false;
                    isAdjustingHsl = true;
                    int hslAddress = meshDevice.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId);
                    int hsl_h = PrefsHelper.getInt(TelinkMeshApplication.getInstance(), "HUE" + address);//色相
                    int hsl_s = PrefsHelper.getInt(TelinkMeshApplication.getInstance(), "SAT" + address);//飽和度
                    int hsl_l = PrefsHelper.getInt(TelinkMeshApplication.getInstance(), "LIGHTNESS" + address);//亮度
                    // The stored LIGHTNESS counts as full brightness and is scaled by the
                    // percentage, capped at the stored value. For example, a stored 40000 at lum
                    // 50 sends 20000, with the stored hue and saturation unchanged.
                    int lightness = hsl_l * lum / 100;
                    if (lightness > hsl_l) {
                        lightness = hsl_l;
                    }
                    MeshLogger.d(lum + "=set hsl: hue -> " + hsl_h + " sat -> " + hsl_s + " lightness -> " + lightness);
                    HslSetMessage hslSet = HslSetMessage.getSimple(hslAddress, network.getDefaultAppKeyIndex(), lightness, hsl_h, hsl_s, addImm != 0, addImm);
                    MeshService.getInstance().sendMeshMessage(hslSet);
                    // The new percentage is kept so that a later setColor and the HSL status
                    // handler use the same brightness.
                    setLightness(lum);
                } else {
                    // Outside HSL mode, the percentage is converted by lumToLightness and sent to
                    // the first lightness element.
                    LightnessSetMessage lightMsg = LightnessSetMessage.getSimple(lumElements.keyAt(0), network.getDefaultAppKeyIndex(), TimeZoneHelper.lumToLightness(lum), addImm != 0, addImm);
                    MeshService.getInstance().sendMeshMessage(lightMsg);
                }
                break;
            }
            case setTempMethod: {
                // A slider change ends level mode, so its temperature status does not trigger a
                // lightness query.
                isTempLevel = false;
                boolean isImmediate = call.argument("isImmediate");
                int addImm = isImmediate ? 1 : 0;
                if (addImm == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTransmissTime < 320) {
                        return;
                    }
                    lastTransmissTime = currentTime;
                }
                int address = call.argument("meshAddress");
                int value = call.argument("progress");
                MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address);
                SparseBooleanArray tempElements = meshDevice.getTempElements();
                MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
                // The percentage is converted by percentToTemperature. setHsl then records non-HSL
                // mode under the HSLMODEL key of optMeshAddress, not of address.
                CtlTemperatureSetMessage set = CtlTemperatureSetMessage.getSimple(tempElements.keyAt(0), network.getDefaultAppKeyIndex(), TimeZoneHelper.percentToTemperature(value), 0, addImm != 0, addImm);
                MeshService.getInstance().sendMeshMessage(set);
                setHsl(false);
                break;
            }
            case setTempLevelMethod: {
                // The level is sent as the temperature without conversion, is not throttled, and
                // is always acknowledged with one expected response; isTempLevel makes the
                // resulting status request a lightness reading.
                isTempLevel = true;
                int address = call.argument("meshAddress");
                int value = call.argument("level");
                SparseBooleanArray tempElements = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address).getTempElements();
                MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
                CtlTemperatureSetMessage set = CtlTemperatureSetMessage.getSimple(tempElements.keyAt(0), network.getDefaultAppKeyIndex(), value, 0, true, 1);
                MeshService.getInstance().sendMeshMessage(set);
                setHsl(false);
                break;
            }
            case setColorMethod: {
                boolean isImmediate = call.argument("isImmediate");
                int addImm = isImmediate ? 1 : 0;
                if (addImm == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTransmissTime < 320) {
                        return;
                    }
                    lastTransmissTime = currentTime;
                }
                int address = call.argument("meshAddress");
                MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address);
                int hslAddress = meshDevice.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId);
                int r = call.argument("red");
                int g = call.argument("green");
                int b = call.argument("blue");
                // The 0..255 channels are packed into an opaque ARGB int for ColorUtils. For
                // example, r 0, g 255, b 0 gives 0xFF00FF00, which ColorUtils reads as hue 120,
                // saturation 1 and lightness 0.5.
                int color = 0xff << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
                float[] hsl = new float[3];
                ColorUtils.colorToHSL(color, hsl);
                // Hue in degrees 0..360 maps to 0..65535, so 120 degrees gives round(120 * 65535 /
                // 360) = 21845. Saturation and lightness map from 0..1 to 0..65535.
                int hsl_h = Math.round(hsl[0] * 65535.0F / 360.0F);
                int hsl_s = Math.round(hsl[1] * 65535.0F);
                int lightness = Math.round(hsl[2] * 65535.0F);
                // The colour's lightness is scaled by the brightness percentage: lightness 0.5
                // maps to 32768, and at 50 percent brightness 32768 * 50 / 100 = 16384 is sent.
                lightness = lightness * getLightness() / 100;
                setHslLightness = lightness;
                MeshLogger.d(getLightness() + "===set hsl: hue -> " + hsl_h + " sat -> " + hsl_s + " lightness -> " + lightness);
                MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
                // hasSetHsl is set before sending so that the status reply is taken as this
                // device's new colour and stored in preferences.
                hasSetHsl = true;
                HslSetMessage hslSet = HslSetMessage.getSimple(hslAddress, network.getDefaultAppKeyIndex(), lightness, hsl_h, hsl_s, addImm != 0, addImm);
                MeshService.getInstance().sendMeshMessage(hslSet);
                setHsl(true);
                break;
            }
            case kickOutMethod: {
                optMeshAddress = call.argument("meshAddress");
                MeshDevice device = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
                // A device that is unknown, or whose on/off state is -1, is removed locally at
                // once without a reset message.
                if (device == null) {
                    deleteDevice(optMeshAddress);
                    break;
                } else if (device.getOnOff() == -1) {
                    deleteDevice(optMeshAddress);
                    break;
                }
                NodeResetMessage nodeResetMessage = new NodeResetMessage(optMeshAddress);
                MeshService.getInstance().sendMeshMessage(nodeResetMessage);
                // The address is copied because optMeshAddress can change before the task runs.
                // The device is removed 500 ms after the reset is sent whether or not a reset
                // status arrived, and a NodeResetStatusMessage can remove it earlier through
                // performed.
                int resetAddress = optMeshAddress;
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteDevice(resetAddress);
                    }
                }, 500);
                break;
            }
            case groupsMethod: {
                List<RoomGroup> groupList = new ArrayList<>();
                for (int i = 0; i < TelinkMeshApplication.getInstance().getMeshNetwork().groups.size(); i++) {
                    RoomGroup group = new RoomGroup();
                    RoomGroup g = TelinkMeshApplication.getInstance().getMeshNetwork().groups.get(i);
                    // Only groups up to 0xC006 and the all-nodes group 0xFFFF are listed; other
                    // group addresses are skipped. Each name is looked up as a string resource
                    // from the stored group name.
                    if (g.address != 0xffff) {
                        if (g.address > 0xc006) {
                            continue;
                        }
                    }
                    group.address = g.address;
                    int strId = TelinkMeshApplication.getInstance().getGroupNameResId(g.name);
                    group.name = TelinkMeshApplication.getInstance().getString(strId);
                    groupList.add(group);
                }
                JSONArray list = JSON.parseArray(JSON.toJSONString(groupList));
                Map<String, Object> params2 = new WeakHashMap<>();
                params2.put("type", "channel_type_common_group");
                params2.put("method", "getGroups");
                params2.put("value", list.toJSONString());
                result.success(params2);
                break;
            }
            case groupInfosMethod: {
                int address = call.argument("meshAddress");
                MeshDevice device = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address);
                List<RoomGroup> groups = TelinkMeshApplication.getInstance().getMeshNetwork().groups;
                // The selected flags are set on the network's shared group objects, so they stay
                // set after the call. A device with no subscriptions clears them all and returns
                // without a reply.
                if (device.subscriptions == null || device.subscriptions.size() == 0) {
                    for (RoomGroup groupx : groups) {
                        groupx.selected = false;
                    }
                    return;
                }
                for (RoomGroup groupx : groups) {
                    groupx.selected = false;
                    for (Integer integer : device.subscriptions) {
                        // The Integer is unboxed for the comparison, so values are compared, not
                        // references.
                        if (integer == groupx.address) {
                            groupx.selected = true;
                            break;
                        }
                    }
                }
                result.success(JSON.parseArray(JSON.toJSONString(groups)).toJSONString());
                break;
            }
            case setSchedulerMethod: {
                SchedulerController controller = new SchedulerController();
                optMeshAddress = call.argument("meshAddress");
                schedulerAddress = optMeshAddress;
                // The built scheduler and its target are kept for performed; the reply is true
                // when one was returned and false for null.
                scheduler = controller.setScheduler(call);
                boolean setTimer;
                if (scheduler == null) {
                    setTimer = false;
                    result.success(setTimer);
                } else {
                    setTimer = true;
                    result.success(setTimer);
                }
                break;
            }
            case devVersionMethod: {
                int address = call.argument("meshAddress");
                FirmwareUpdateInfoGetMessage infoGetMessage = FirmwareUpdateInfoGetMessage.getSimple(address, TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex());
                // The answer arrives later as a FirmwareUpdateInfoStatusMessage event, which
                // performed only logs.
                infoGetMessage.setResponseMax(0x00);
                MeshService.getInstance().sendMeshMessage(infoGetMessage);
                break;
            }
            case devSchedulersMethod: {
                int address = call.argument("meshAddress");
                MeshDevice device = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(address);
                // Replies with the device's stored schedulers as JSON, then asks the controller to
                // sync the device's time; the device must exist.
                JSONArray list = JSON.parseArray(JSON.toJSONString(device.schedulers));
                MeshLogger.e("schedulers==>" + list.toJSONString());
                result.success(list.toJSONString());
                if (deviceStore == null) {
                    deviceStore = new LightGroupController();
                }
                deviceStore.syncTime(address);
                break;
            }
            case delDevSchedulerMethod: {
                SchedulerController controller = new SchedulerController();
                boolean delSucc = controller.deleteScheduler(call);
                result.success(delSucc);
                break;
            }
            case checkPermissionMethod: {
                int permissionType = PermissionHelper.checkPermission(TelinkMeshApplication.getInstance());
                MeshLogger.e("----------permissionType ============ " + permissionType);
                result.success(permissionType);
                break;
            }
            case toSetPermissionMethod: {
                PermissionHelper.openPermissionSettings(TelinkMeshApplication.getInstance());
                break;
            }
            case vendorPowerMethod: {
                int address = call.argument("meshAddress");
                int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
                // The query is delayed 500 ms. Its answer arrives as a VDPowerStatusMessage, which
                // performed forwards only when it comes from the open device.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VDPowerGetMessage get = VDPowerGetMessage.getSimple(address, appKeyIndex, 0, true, 1);
                        MeshService.getInstance().sendMeshMessage(get);
                    }
                }, 500);
                break;
            }
            case setVendorPowerMethod: {
                int address = call.argument("meshAddress");
                int value = call.argument("onoff");
                // Switching off is sent at once and switching on after one second; the address,
                // value and app key index are captured when the call arrives.
                int delay = value == 0 ? 0 : 1000;
                int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VDPowerSetMessage set = VDPowerSetMessage.getSimple(address, appKeyIndex, (byte) value, true, 1);
                        MeshService.getInstance().sendMeshMessage(set);
                    }
                }, delay);
                break;
            }
            case qrDataMethod: {
                MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
                // The whole network is exported to JSON and uploaded; the reply is the data field
                // of a successful response, or an empty string when the request fails.
                String url = MeshImporter.getInstance().exportToJson(network);
                HttpClient.getInstance().upload(url, 5 * 60, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        if (body == null) return;
                        Gson gson = new Gson();
                        MeshLogger.d("result: " + body);
                        QrResponse res = gson.fromJson(body, QrResponse.class);
                        if (res == null) return;
                        if (res.success) {
                            String info = res.data;
                            // The upload callback may run off the main thread, and Flutter results
                            // are delivered on the main thread, so the reply is posted. A missing
                            // body or an unsuccessful response sends no reply.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    result.success(info);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        MeshLogger.d("upload fail: " + exception.toString());
                        // a failed request replies an empty string
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success("");
                            }
                        });
                    }
                });
                break;
            }
            case loadScanCodeMethod: {
                String info = call.argument("uuidString");
                try {
                    // UUID.fromString rejects a malformed code with IllegalArgumentException,
                    // which ends the call with no download, no reply and no event. Every outcome
                    // for a valid code is reported through notifyQrcodeResult rather than through
                    // result.
                    UUID runCode = UUID.fromString(info);
                    HttpClient.getInstance().download(runCode.toString(), new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            if (result == null) {
                                notifyQrcodeResult("server status error", false);
                                return;
                            }
                            Gson gson = new Gson();
                            // the body carries the mesh network data, so it is not logged
                            MeshLogger.d("result received");
                            QrResponse res = gson.fromJson(result, QrResponse.class);
                            if (res == null) {
                                notifyQrcodeResult("response invalid", false);
                                return;
                            }
                            if (res.success) {
                                // The data field is imported as the new network; an unsuccessful
                                // response passes the server's message to Flutter unchanged.
                                String info = res.data;
                                importMeshFromQr(info);
                            } else {
                                notifyQrcodeResult(res.message, false);
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException exception) {
                            notifyQrcodeResult("download fail:" + exception.toString(), false);
                        }
                    });

                } catch (IllegalArgumentException ex) {
                    break;
                }
                break;
            }
            case showToastMethod: {
                String info = call.argument("message");
                // Shows the message as a toast; no reply is sent.
                ToastHelper.show(TelinkMeshApplication.getInstance(), info, true);
                break;
            }
            case exitAppMethod: {
                TelinkMeshApplication.getInstance().sendBroadcast(new Intent("action_exit_app"));
                break;
            }
            case startOtaMethod: {
                int address = call.argument("meshAddress");
                // The listener is set before the start so that each progress and finish callback
                // is forwarded as an OTA event; a device that cannot upgrade is ignored without a
                // reply.
                if (OtaUpdater.getInstance().canUpgrade(address)) {
                    OtaUpdater.getInstance().setListener(new OtaUpdater.OtaCallback() {
                        @Override
                        public void onProgress(int value) {
                            Map<String, Object> params = new WeakHashMap<>();
                            params.put("event_type", "from_native_ota_progress");
                            params.put("progress", value);
                            FlutterBoost.instance().sendEventToFlutter("from_native_ota_event", params);
                        }

                        @Override
                        public void onFinished(boolean isSuccess) {
                            Map<String, Object> params = new WeakHashMap<>();
                            params.put("event_type", "from_native_ota_done");
                            params.put("isSuccess", isSuccess);
                            FlutterBoost.instance().sendEventToFlutter("from_native_ota_event", params);
                        }
                    });
                    OtaUpdater.getInstance().startOta();
                }
                break;
            }
            case otaCheckVersionMethod: {
                // only the first device that needs an update is reported
                for (MeshDevice device : TelinkMeshApplication.getInstance().getMeshNetwork().nodes) {
                    if (OtaUpdater.getInstance().canUpgrade(device.meshAddress)) {
                        Map<String, Object> params = new WeakHashMap<>();
                        params.put("value", device.meshAddress);
                        params.put("event_type", "event_type_ota_notice_home");
                        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", params);
                        break;
                    }
                }
                break;
            }
            default: {
                // Unknown method names are reported to Flutter as not implemented.
                result.notImplemented();
                break;
            }
        }
    }

    /**
     * Posts through the shared handler, so anything scheduled here is cancelled by the
     * handler-wide clear in deleteDevice or cleanDeviceInfo.
     */
    private void runDelayed(Runnable runnable, long delayed) {
        handler.postDelayed(runnable, delayed);
    }

    /**
     * The steps run in order. The imported network is saved, the mesh service is idled before the
     * new network replaces the application's, and only then is the service set up with the new
     * configuration. If the import throws, a failure event is sent and none of the later steps
     * run.
     */
    private void importMeshFromQr(String info) {
        MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
        MeshNetwork newNetwork;
        try {
            newNetwork = MeshImporter.getInstance().importFromJson(info, network);
        } catch (Exception e) {
            e.printStackTrace();
            notifyQrcodeResult("import failed", false);
            return;
        }

        newNetwork.save(TelinkMeshApplication.getInstance());
        MeshService.getInstance().idle(true);
        TelinkMeshApplication.getInstance().setMeshNetwork(newNetwork);
        MeshService.getInstance().setupMeshNetwork(newNetwork.toConfiguration());
        notifyQrcodeResult("", true);
    }

    /**
     * Posts to the handler so the event is sent from the handler's thread even when called from an
     * HTTP callback; an empty message with isOK true signals success.
     */
    private void notifyQrcodeResult(String message, Boolean isOK) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new WeakHashMap<>();
                params.put("message", message);
                params.put("isOK", isOK);
                params.put("event_type", "event_type_load_qrcode_result");
                FlutterBoost.instance().sendEventToFlutter("from_native_qrcode_event", params);
            }
        });
    }

    /**
     * Removes a device everywhere, in a fixed order. It clears the selection if it pointed here,
     * cancels every pending handler task, and removes the node from the service and the network.
     * It then saves the network, tells Flutter, and drops the device's stored preferences.
     * Clearing the handler also cancels unrelated delayed sends, such as a pending vendor power
     * change.
     */
    private void deleteDevice(int address) {
        if (optMeshAddress == address) {
            optMeshAddress = 0;
        }
        handler.removeCallbacksAndMessages(null);
        MeshService.getInstance().removeDevice(address);
        TelinkMeshApplication.getInstance().getMeshNetwork().removeDevice(address);
        TelinkMeshApplication.getInstance().getMeshNetwork().save(TelinkMeshApplication.getInstance());
        Map<String, Object> params = new WeakHashMap<>();
        params.put("mainPoint", true);
        params.put("meshAddress", address);
        params.put("event_type", "event_type_delete_device");
        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", params);
        PrefsHelper.removeDevice(TelinkMeshApplication.getInstance(), address);
    }


    /**
     * Callers here pass percentages; the value is stored without any range check.
     */
    public void setLightness(int lightness) {
        MeshLogger.e("setLightness ===>" + lightness);
        this.lightness = lightness;
    }

    /**
     * Sends a vendor power reading for a device to Flutter as a status event.
     */
    public void notifyPowerChange(String lightMode, int meshAdrs) {
        Map<String, Object> params = new WeakHashMap<>();
        params.put("value", lightMode);
        params.put("meshAddress", meshAdrs);
        params.put("event_type", "event_type_power_change");
        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", params);
    }

    public void setNeedGetLum(boolean isNeed) {
        needGetLum = isNeed;
    }

    public int getLightness() {
        return lightness;
    }

    /**
     * Persists the mode under HSLMODEL plus optMeshAddress, so it applies to the open device
     * whatever address the triggering call used.
     */
    public void setHsl(boolean isSet) {
        MeshLogger.e("setHslModel---" + optMeshAddress + "==isHsl = " + isSet);
        PrefsHelper.putBoolean(TelinkMeshApplication.getInstance(), isSet, "HSLMODEL" + optMeshAddress);
        isHsl = isSet;
    }

    public boolean isNeedGetLum() {
        return needGetLum;
    }

    public boolean isHsl() {
        return isHsl;
    }

    /**
     * Must run after the FlutterBoost engine exists, since the channel is built on its Dart
     * executor. Each listed event type is delivered to performed, and types not listed here never
     * reach it.
     */
    public void registerListeners() {
        //系統狀態事件
        TelinkMeshApplication.getInstance().addEventListener("com.galnetia.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", this);
        TelinkMeshApplication.getInstance().addEventListener(FirmwareUpdateInfoStatusMessage.class.getName(), this);
        TelinkMeshApplication.getInstance().addEventListener(NodeResetStatusMessage.class.getName(),this);
        TelinkMeshApplication.getInstance().addEventListener(SchedulerActionStatusMessage.class.getName(),this);
        TelinkMeshApplication.getInstance().addEventListener(HslStatusMessage.class.getName(), this);
        TelinkMeshApplication.getInstance().addEventListener(VDPowerStatusMessage.class.getName(),this);
        TelinkMeshApplication.getInstance().addEventListener(CtlTemperatureStatusMessage.class.getName(),this);
        TelinkMeshApplication.getInstance().addEventListener(LightnessStatusMessage.class.getName(),this);

        //channel
        MethodChannel channel = new MethodChannel(FlutterBoost.instance().getEngine().getDartExecutor(), "flutter_native_channel");
        channel.setMethodCallHandler(((call, result) -> handleMethodCall(call, result)));
    }

    /**
     * Reports the open device's on/off state, brightness and temperature. In HSL mode brightness
     * comes from the stored percentage instead of the device's lum, and negative values are sent
     * as 0. With no device at optMeshAddress, only the event type is sent.
     */
    public void notifyStatusChange() {
        MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
        Map<String, Object> params = new WeakHashMap<>();
        params.put("event_type", "event_type_status_change");
        if (meshDevice != null) {
            int onOff = meshDevice.getOnOff();
            JSONObject resultMap = new JSONObject();
            resultMap.put("onoff", onOff);
            int lum = meshDevice.lum;
            MeshLogger.e("33==" + lum);
            if (isHsl()) {
                lum = getLightness();
                MeshLogger.e("44==" + lum);
            }
            resultMap.put("lum", lum < 0 ? 0 : lum);
            int temp = meshDevice.temp;
            resultMap.put("temp", temp < 0 ? 0 : temp);
            params.put("value", resultMap.toJSONString());
            params.put("target", meshDevice.meshAddress);
        }
        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", params);
    }

    @Override
    public void performed(Event<String> event) {
        try {
            if (event instanceof FirmwareUpdatingEvent) {

            } else {
                String eventType = event.getType();
                MeshLogger.e("eventType === " + eventType);
                if (eventType.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {//断开设备
                    MeshLogger.e("EVENT_TYPE_NODE_STATUS_CHANGED-optMeshAddress->" + optMeshAddress);
                    // With no device open, a disconnect is ignored; otherwise it falls through and
                    // refreshes the open device's status.
                    if (optMeshAddress <= 0) {
                        return;
                    }
                } else if (eventType.equals("com.galnetia.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {//設備狀態改變
                    MeshDeviceEvent deviceEvent = (MeshDeviceEvent) event;
                    MeshDevice meshDevice = deviceEvent.getDevice();
                    // Every node whose status changes is checked for an available upgrade, not
                    // only the open one.
                    if (OtaUpdater.getInstance().canUpgrade(meshDevice.meshAddress)) {
                        Map<String, Object> params = new WeakHashMap<>();
                        params.put("value", meshDevice.meshAddress);
                        params.put("event_type", "event_type_ota_notice_home");
                        FlutterBoost.instance().sendEventToFlutter("from_native_status_event", params);
                    }
                    MeshLogger.e("NodeStatusChangedEvent==" + eventType);
                } else if (eventType.equals(FirmwareUpdateInfoStatusMessage.class.getName())) {
                    MeshLogger.e("fwVer==" + eventType);
                    StatusNotificationEvent notificationEvent = ((StatusNotificationEvent) event);
                    NotificationMessage notificationMessage = notificationEvent.getNotificationMessage();
                    FirmwareUpdateInfoStatusMessage infoStatusMessage = (FirmwareUpdateInfoStatusMessage) notificationMessage.getStatusMessage();
                    // Only the first entry's firmware id is logged; nothing is sent to Flutter.
                    FirmwareUpdateInfoStatusMessage.FirmwareInformationEntry firstEntry = infoStatusMessage.getFirstEntry();
                    if (firstEntry != null) {
                        MeshLogger.e("fwVer==" + Arrays.bytesToHexString(firstEntry.currentFirmwareID));
                    }
                    return;
                } else if (event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")) {
                    // A mesh reset removes the open device; with none open, this runs with address
                    // 0.
                    deleteDevice(optMeshAddress);
                    return;
                } else if (eventType.equals(NodeResetStatusMessage.class.getName())) {
                    // The source of the reset status is the node that was reset.
                    deleteDevice(((StatusNotificationEvent) event).getNotificationMessage().getSrc());
                    return;
                } else if (eventType.equals(SchedulerActionStatusMessage.class.getName())) {
                    // The scheduler is saved to the device it was set on only when the reported
                    // index matches the one last set. The scheduler event is sent to Flutter
                    // either way.
                    if (scheduler != null) {
                        SchedulerActionStatusMessage actionStatusMessage = (SchedulerActionStatusMessage) ((StatusNotificationEvent) event).getNotificationMessage().getStatusMessage();
                        Scheduler scheduler2 = actionStatusMessage.getScheduler();
                        if (scheduler.getIndex() == scheduler2.getIndex()) {
                            TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(schedulerAddress).saveScheduler(scheduler);
                            TelinkMeshApplication.getInstance().getMeshNetwork().save(TelinkMeshApplication.getInstance());
                        }
                    }
                    Map<String, Object> params = new WeakHashMap<>();
                    params.put("event_type", "event_type_set_scheduler");
                    FlutterBoost.instance().sendEventToFlutter("from_native_scheduler_event", params);
                    return;
                }else if (eventType.equals(HslStatusMessage.class.getName())) {
                    StatusNotificationEvent notificationEvent = ((StatusNotificationEvent) event);
                    NotificationMessage notificationMessage = notificationEvent.getNotificationMessage();
                    // Reports from other devices are ignored.
                    if (optMeshAddress != notificationMessage.getSrc()) return;
                    HslStatusMessage hslStatusMessage = (HslStatusMessage) notificationMessage.getStatusMessage();
                    if (!hasSetHsl) {//手动设置
                        if (isHsl()) {
                            int hsl_l = PrefsHelper.getInt(TelinkMeshApplication.getInstance(), "LIGHTNESS" + optMeshAddress);
                            // Float division turns the reported lightness into a share of the
                            // stored full lightness; for example, 15000 of 30000 gives 0.5,
                            // rounded to 50 percent. Results over 100 are capped, and a result of
                            // 0 leaves brightness unchanged.
                            float lum = (float) hslStatusMessage.getLightness() / hsl_l;
                            lum = Math.round(lum * 100);
                            int lightNess = lum > 100 ? 100 : (int) lum;
                            if (lightNess != 0) {
                                setLightness(lightNess);
                            }
                            // After an HSL setLum, the UI is refreshed only if the device was off
                            // and has now been marked on; otherwise every report refreshes it.
                            if (isAdjustingHsl) {
                                MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
                                if (meshDevice != null && meshDevice.getOnOff() < 1) {
                                    meshDevice.setOnOff(1);
                                    notifyStatusChange();
                                }
                            } else {
                                notifyStatusChange();
                            }
                            isAdjustingHsl = false;
                        }
                        return;
                    }
                    //統一調整亮度
                    int currentLightness = getLightness();
                    // A zero brightness would be a divisor below, so the lightness last sent by
                    // setColor, or else 1, replaces it.
                    if (currentLightness == 0) {
                        if (setHslLightness > 0) {
                            currentLightness = setHslLightness;
                        } else {
                            currentLightness = 1;
                        }
                    }
                    MeshLogger.e("statusMessage.getLightness() == " + hslStatusMessage.getLightness());
                    PrefsHelper.putBoolean(TelinkMeshApplication.getInstance(), true, "HSLMODEL" + notificationMessage.getSrc());
                    // The stored LIGHTNESS is the reported value scaled back to full brightness in
                    // integer arithmetic, dividing before multiplying; for example, 30000 at 50
                    // percent stores 30000 / 50 * 100 = 60000.
                    PrefsHelper.putInt(TelinkMeshApplication.getInstance(), hslStatusMessage.getLightness() / currentLightness * 100, "LIGHTNESS" + notificationMessage.getSrc());//亮度
                    PrefsHelper.putInt(TelinkMeshApplication.getInstance(), hslStatusMessage.getHue(), "HUE" + notificationMessage.getSrc());//色相
                    PrefsHelper.putInt(TelinkMeshApplication.getInstance(), hslStatusMessage.getSaturation(), "SAT" + notificationMessage.getSrc());//飽和度
                    hasSetHsl = false;
                    MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
                    // A device that is already on returns here; one that is off is marked on and
                    // falls through to notifyStatusChange.
                    if (meshDevice == null || meshDevice.getOnOff() >= 1) {
                        return;
                    }
                    meshDevice.setOnOff(1);
                } else if(eventType.equals(VDPowerStatusMessage.class.getName())){
                    NotificationMessage notificationMsg = ((StatusNotificationEvent) event).getNotificationMessage();
                    if (optMeshAddress != notificationMsg.getSrc()) return;
                    VDPowerStatusMessage message = (VDPowerStatusMessage) notificationMsg.getStatusMessage();
                    // Only reports with message type 0x55 and tId 1 are forwarded.
                    if (message.getMessageType() == 0x55 && message.gettId() == 1) {
                        notifyPowerChange(message.getShowPower(), notificationMsg.getSrc());
                    }
                    return;
                } else if (eventType.equals(CtlTemperatureStatusMessage.class.getName())) {
                    // The reported source is lowered by one before the comparison, so a
                    // temperature status from 0x0003 matches an open device at 0x0002.
                    int src = ((StatusNotificationEvent) event).getNotificationMessage().getSrc() - 1;
                    if (optMeshAddress != src) return;
                    MeshDevice meshDevice = TelinkMeshApplication.getInstance().getMeshNetwork().getDevice(optMeshAddress);
                    // A temperature report from a device that is off is followed by an
                    // acknowledged switch-on that expects one response.
                    if (meshDevice.getOnOff() < 1) {
                        needGetLum = true;
                        boolean needsAck = !AppConfig.debugFlag;
                        int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
                        OnOffSetMessage onOffSetMessage = OnOffSetMessage.getSimple(optMeshAddress, appKeyIndex, 1, needsAck, needsAck ? 1 : 0);
                        MeshService.getInstance().sendMeshMessage(onOffSetMessage);
                    } else if (isTempLevel) {
                        isTempLevel = false;
                        int lightnessAddress = meshDevice.getTargetEleAdr(MeshSigModel.SIG_MD_LIGHTNESS_S.modelId);
                        // -1 means no lightness element was found, and then nothing is queried;
                        // the lightness status that answers a query reaches the last branch and
                        // refreshes the UI.
                        if (lightnessAddress != -1) {
                            MeshLogger.e("isTempLevel==" + eventType);
                            int appKeyIndex = TelinkMeshApplication.getInstance().getMeshNetwork().getDefaultAppKeyIndex();
                            LightnessGetMessage lightnessGetMessage = LightnessGetMessage.getSimple(lightnessAddress, appKeyIndex, 1);
                            MeshService.getInstance().sendMeshMessage(lightnessGetMessage);
                        }
                    }
                    return;
                } else if (!eventType.equals(LightnessStatusMessage.class.getName())) {
                    return;
                }
                notifyStatusChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
