/*
 * Drives the light-control channel methods against a full light at address 2 and checks both the
 * mesh messages they send and the status events that reach Flutter. Each test calls a method
 * through call, feeds the device's answers back with status, and reads the outcome from sent() or
 * event(). Wherever a test expects status events for the node, it calls getNodeStatus first. HSL
 * mode is switched on by the per-address preferences that storeHsl writes before that call.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;

import com.galnetia.mesh.model.MeshDevice;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlGetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlStatusMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureSetMessage;
import com.telink.ble.mesh.core.message.lighting.CtlTemperatureStatusMessage;
import com.telink.ble.mesh.core.message.lighting.HslGetMessage;
import com.telink.ble.mesh.core.message.lighting.HslSetMessage;
import com.telink.ble.mesh.core.message.lighting.HslStatusMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessGetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessStatusMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerGetMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerSetMessage;
import com.telink.ble.mesh.core.message.vendor.VDPowerStatusMessage;
import com.telink.ble.mesh.foundation.Event;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** Opening and controlling the full light at 2 (its CTL temperature element is 3). */
public class ControlTest extends MeshRun {
    private MeshDevice lamp;

    @Before
    public void nodes() {
        // LIGHT gives address 2 the on/off, lightness, CTL and HSL models and address 3 the CTL
        // temperature model; the node is in group 0xC000 and starts on.
        lamp = addNode(2, 201, 1, LIGHT, 0xC000);
    }

    /**
     * Puts address 2 into HSL mode with stored lightness 60000, hue 100 and saturation 200; the
     * HSL tests expect these stored values to be reused.
     */
    private void storeHsl() {
        PrefsHelper.putBoolean(app, true, "HSLMODEL2");
        PrefsHelper.putInt(app, 60000, "LIGHTNESS2");
        PrefsHelper.putInt(app, 100, "HUE2");
        PrefsHelper.putInt(app, 200, "SAT2");
    }

    /**
     * The most recent message handed to the mesh service; it fails with an index error if nothing
     * was sent.
     */
    private static MeshMessage last() {
        return sent().get(sent().size() - 1);
    }

    /**
     * The JSON string carried by the latest status-change event; the asserts also use it as their
     * failure message.
     */
    private static String statusValue() {
        return (String) event("event_type_status_change").get("value");
    }

    @Test
    public void nodeStatusAnswersAndQueriesCtl() {
        lamp.lum = 40;
        BluetoothAdapter.getDefaultAdapter().enable();
        String status = (String) call("getNodeStatus", "meshAddress", 2).value;
        assertTrue(status, status.contains("\"onoff\":1") && status.contains("\"lum\":40") && status.contains("\"hslEleAdr\":2"));
        assertEquals(2, sent(CtlGetMessage.class).get(0).getDestinationAddress());
        // Lightness 32768 is expected to give lum 50, as 32768 / 65535 is just over half; the
        // temperature 6560 is expected to come out as temp 30.
        status(2, new CtlStatusMessage(32768, 6560));
        assertEquals(2, event("event_type_status_change").get("target"));
        assertTrue(statusValue(), statusValue().contains("\"lum\":50") && statusValue().contains("\"temp\":30"));
        // The second query must report the values from the CTL status, not the lum 40 set on the
        // device.
        status = (String) call("getNodeStatus", "meshAddress", 2).value;
        assertTrue(status, status.contains("\"lum\":50") && status.contains("\"temp\":30"));
    }

    @Test
    public void nodeStatusInHslModeFollowsCtlWithHsl() {
        storeHsl();
        call("getNodeStatus", "meshAddress", 2);
        // In HSL mode, the CTL answer is expected to be followed by an HSL get to the same
        // address.
        status(2, new CtlStatusMessage(100, 1000));
        assertEquals(2, sent(HslGetMessage.class).get(0).getDestinationAddress());
        status(2, new HslStatusMessage(30000, 100, 200));
        // The expected 50 fits lum taken as the status lightness over the stored LIGHTNESS2, since
        // 30000 / 60000 = 50%; for node 6 below, 10000 / 40000 gives 25.
        assertEquals(50, MeshFlutterPlugin.getInstance().getLightness());
        assertTrue(statusValue(), statusValue().contains("\"lum\":50"));
        // Node 6 has only the on/off and HSL models, and the test answers it with an HSL status
        // directly.
        addNode(6, 201, 1, new int[][]{{0x1000, 0x1307}});
        PrefsHelper.putBoolean(app, true, "HSLMODEL6");
        PrefsHelper.putInt(app, 40000, "LIGHTNESS6");
        call("getNodeStatus", "meshAddress", 6);
        status(6, new HslStatusMessage(10000, 0, 0));
        assertTrue(statusValue(), statusValue().contains("\"lum\":25"));
    }

    @Test
    public void cleanDeviceInfoStopsStatusForTheDevice() {
        call("getNodeStatus", "meshAddress", 2);
        call("cleanDeviceInfo");
        // After cleanDeviceInfo the plugin is out of HSL mode, and a later lightness status
        // carries no target.
        assertFalse(MeshFlutterPlugin.getInstance().isHsl());
        status(2, new LightnessStatusMessage(65535));
        assertNull(event("event_type_status_change").get("target"));
    }

    @Test
    public void powerIsThrottledAndCountsTheGroup() throws InterruptedException {
        // Switching a single node off is sent with responseMax 1, since one address answers.
        call("setPower", "meshAddress", 2, "value", 0, "needGetLum", false);
        OnOffSetMessage set = (OnOffSetMessage) last();
        assertEquals(0, set.getOnOff());
        assertEquals(1, set.getResponseMax());
        // A group call made right after the first is expected to send nothing.
        call("setPower", "meshAddress", 0xC000, "value", 1, "needGetLum", false);
        assertEquals(1, sent().size());
        Thread.sleep(500);
        // No node subscribes to 0xC002 here, and the count stays at one message.
        call("setPower", "meshAddress", 0xC002, "value", 1, "needGetLum", false);
        assertEquals(1, sent().size());
        Thread.sleep(500);
        addNode(6, 201, 1, LIGHT, 0xC000);
        // Nodes 2 and 6 both subscribe to 0xC000, so the group command expects two answers and
        // responseMax is 2.
        call("setPower", "meshAddress", 0xC000, "value", 1, "needGetLum", false);
        assertEquals(0xC000, last().getDestinationAddress());
        assertEquals(2, last().getResponseMax());
    }

    @Test
    public void lumSetsLightnessOrHslInHslMode() {
        call("setLum", "meshAddress", 2, "progress", 50, "isImmediate", true);
        // Progress 50 maps onto the 0..65535 lightness range: 65535 * 50 / 100 = 32767.5, which is
        // sent as 32767.
        assertEquals(32767, ((LightnessSetMessage) last()).getLightness());
        storeHsl();
        call("getNodeStatus", "meshAddress", 2);
        // In HSL mode the same progress scales the stored lightness instead (60000 * 50% = 30000),
        // while hue and saturation are kept from preferences.
        call("setLum", "meshAddress", 2, "progress", 50, "isImmediate", true);
        HslSetMessage hsl = (HslSetMessage) last();
        assertEquals(30000, hsl.getLightness());
        assertEquals(100, hsl.getHue());
        assertEquals(200, hsl.getSaturation());
    }

    @Test
    public void tempSetsCtlTemperatureOnTheTemperatureElement() {
        call("setTemp", "meshAddress", 2, "progress", 50, "isImmediate", true);
        CtlTemperatureSetMessage set = (CtlTemperatureSetMessage) last();
        // The temperature goes to address 3, the element holding the CTL temperature model, not to
        // the primary address 2.
        assertEquals(3, set.getDestinationAddress());
        assertEquals(10400, set.getTemperature());
    }

    @Test
    public void tempLevelSendsTheRawLevelThenAsksLightnessOnceOn() {
        call("getNodeStatus", "meshAddress", 2);
        // A level is sent unchanged as the raw temperature value.
        call("setTempLevel", "meshAddress", 2, "level", 4000);
        assertEquals(4000, ((CtlTemperatureSetMessage) last()).getTemperature());
        status(3, new CtlTemperatureStatusMessage(4000, 0));
        // When the temperature status arrives from element 3 and the light is on, lightness is
        // queried at the primary address.
        assertEquals(2, ((LightnessGetMessage) last()).getDestinationAddress());
        lamp.setOnOff(0);
        // With the light off, the same status first turns it on; only the following on/off status
        // leads to the lightness query.
        status(3, new CtlTemperatureStatusMessage(4000, 0));
        assertEquals(1, ((OnOffSetMessage) last()).getOnOff());
        status(2, new OnOffStatusMessage(1));
        assertEquals(2, ((LightnessGetMessage) last()).getDestinationAddress());
    }

    @Test
    public void colorSetsHslFromRgb() {
        call("getNodeStatus", "meshAddress", 2);
        // For RGB 255, 128, 0 the hue is 128 / 255 * 60 = 30.1176 degrees, scaled to 65535 per 360
        // degrees. Saturation is full, and lightness is (255 + 0) / 2 / 255 = 0.5, which is 32768.
        // The tolerance of 2 allows for rounding.
        call("setColor", "meshAddress", 2, "red", 255, "green", 128, "blue", 0, "isImmediate", true);
        HslSetMessage hsl = (HslSetMessage) last();
        assertEquals(Math.round(30.1176f * 65535 / 360), hsl.getHue(), 2);
        assertEquals(65535, hsl.getSaturation());
        assertEquals(32768, hsl.getLightness());
        // Setting a colour also stores HSL mode for the address, and a later HSL status updates
        // the stored LIGHTNESS2.
        assertTrue(PrefsHelper.getBoolean(app, "HSLMODEL2"));
        status(2, new HslStatusMessage(65535, 5483, 65535));
        assertEquals(65500, PrefsHelper.getInt(app, "LIGHTNESS2"));
    }

    @Test
    public void vendorPowerGetSetAndStatus() {
        call("getNodeStatus", "meshAddress", 2);
        call("getVendorPower", "meshAddress", 2);
        call("setVendorPower", "meshAddress", 2, "onoff", 1);
        // Only the CTL get from getNodeStatus has gone out so far; the vendor get and then the set
        // follow at later 500 ms idle steps.
        assertEquals(1, sent().size());
        idle(500);
        assertTrue(last() instanceof VDPowerGetMessage);
        idle(500);
        assertEquals(1, ((VDPowerSetMessage) last()).getPower());
        // A vendor power status whose first field is 0x56 raises no event, while one with 0x55
        // passes its text on as the event value.
        status(2, new VDPowerStatusMessage(0x56, 1, "high"));
        assertNull(event("event_type_power_change"));
        status(2, new VDPowerStatusMessage(0x55, 1, "high"));
        assertEquals("high", event("event_type_power_change").get("value"));
    }

    @Test
    public void statusFromTheMeshReachesFlutter() {
        call("getNodeStatus", "meshAddress", 2);
        status(2, new LightnessStatusMessage(32767));
        assertTrue(statusValue(), statusValue().contains("\"lum\":50"));
        // A disconnect event is expected to report the node with onoff -1.
        app.onEventHandle(new Event<>(this, "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED"));
        assertTrue(statusValue(), statusValue().contains("\"onoff\":-1"));
        // A reset answer from the node removes it from the network and emits a delete event
        // carrying its address.
        status(2, new NodeResetStatusMessage());
        assertNull(app.getMeshNetwork().getDevice(2));
        Map<String, Object> deleted = event("event_type_delete_device");
        assertEquals(2, deleted.get("meshAddress"));
    }
}
