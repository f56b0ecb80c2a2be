/*
 * Checks setting, listing and deleting schedulers, firmware version queries and GATT OTA, using a
 * full light at 2 and an on/off-only light at 4. A scheduler is saved to the device only once its
 * status arrives. OTA sends the bundled raw image and reports progress and completion to Flutter.
 * On success it raises the stored vid from 10 to 11, so the update notice stops, and composition
 * data answers are taken only from the selected device.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshNetwork;
import com.telink.ble.mesh.core.message.config.CompositionDataStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.FirmwareUpdateInfoGetMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.FirmwareUpdateInfoStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.scheduler.SchedulerActionSetMessage;
import com.telink.ble.mesh.core.message.scheduler.SchedulerActionStatusMessage;
import com.telink.ble.mesh.core.message.time.TimeSetMessage;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/** A full light at 2 (pid 201, vid 10: it needs the bundled firmware) and a plain light at 4 (no scheduler). */
public class SchedulerOtaTest extends MeshRun {
    private MeshDevice lamp;

    @Before
    public void nodes() {
        lamp = addNode(2, 201, 1, LIGHT);
        // Light 4 has no scheduler model, so scheduler calls on it fail.
        addNode(4, 101, 1, new int[][]{{0x1000}});
    }

    /**
     * Sets entry 3 at 7:30 with the seven low week bits set and action 1, and returns the reply
     * value.
     */
    private Object setScheduler(int address) {
        return call("setScheduler", "meshAddress", address, "index", 3, "hour", 7, "minute", 30, "week", 0x7F,
                "action", 1, "sceneId", 0).value;
    }

    @Test
    public void schedulerIsSentAndSavedOnTheDevicesStatus() {
        assertEquals(true, setScheduler(2));
        SchedulerActionSetMessage set = sent(SchedulerActionSetMessage.class).get(0);
        assertEquals(2, set.getDestinationAddress());
        assertEquals(30, set.getScheduler().getMinute());
        // Echoing the sent scheduler back as the device's status is what gets it saved.
        status(2, new SchedulerActionStatusMessage(set.getScheduler()));
        assertEquals(3, MeshNetwork.load(app).getDevice(2).schedulers.get(0).getIndex());
        assertNotNull(event("event_type_set_scheduler"));
        // The call gives false both for a node without the scheduler model and for an unknown
        // address.
        assertEquals(false, setScheduler(4));
        assertEquals(false, setScheduler(9));
    }

    @Test
    public void devSchedulersListThemAndSetTheTime() {
        setScheduler(2);
        status(2, new SchedulerActionStatusMessage(sent(SchedulerActionSetMessage.class).get(0).getScheduler()));
        String list = (String) call("getDevSchedulers", "meshAddress", 2).value;
        assertTrue(list, list.contains("\"index\":3") && list.contains("\"hour\":7"));
        // Listing the schedulers also sends the current time to the node.
        assertEquals(2, sent(TimeSetMessage.class).get(0).getDestinationAddress());
    }

    @Test
    public void delDevSchedulerClearsTheEntry() {
        setScheduler(2);
        status(2, new SchedulerActionStatusMessage(sent(SchedulerActionSetMessage.class).get(0).getScheduler()));
        assertEquals(true, call("delDevScheduler", "meshAddress", 2, "index", 3).value);
        // Deleting sends another set for index 3 with action 0x0F and removes the saved entry; the
        // same call for light 4 gives false.
        assertEquals(0x0F, sent(SchedulerActionSetMessage.class).get(1).getScheduler().getAction());
        assertTrue(lamp.schedulers.isEmpty());
        assertEquals(false, call("delDevScheduler", "meshAddress", 4, "index", 3).value);
    }

    @Test
    public void devVersionAsksTheFirmwareInfo() {
        call("getDevVersion", "meshAddress", 2);
        FirmwareUpdateInfoGetMessage get = sent(FirmwareUpdateInfoGetMessage.class).get(0);
        assertEquals(2, get.getDestinationAddress());
        // The info get is sent with responseMax 0, and the status that follows only has to be
        // handled without an exception.
        assertEquals(0, get.getResponseMax());
        status(2, new FirmwareUpdateInfoStatusMessage(List.of(new FirmwareUpdateInfoStatusMessage.FirmwareInformationEntry(new byte[]{1, 2}))));
    }

    @Test
    public void otaCheckNoticesAnOnlineNodeThatNeedsTheUpdate() {
        lamp.setOnOff(-1);
        // An offline node gets no notice even though it needs the update; once it reports off (0)
        // it counts as online and is noticed by its address.
        call("ota_check_version");
        assertNull(event("event_type_ota_notice_home"));
        lamp.setOnOff(0);
        call("ota_check_version");
        assertEquals(2, event("event_type_ota_notice_home").get("value"));
    }

    @Test
    public void otaSendsTheBundledImageAndReportsProgressAndDone() throws Exception {
        call("start_ota", "meshAddress", 2);
        GattOtaParameters ota = MeshService.getInstance().getGattOtaParameters();
        // The firmware handed to the mesh service must match the raw resource byte for byte.
        try (InputStream image = app.getResources().openRawResource(R.raw.b12_n1e_v11)) {
            assertTrue(Arrays.equals(image.readAllBytes(), ota.getFirmware()));
        }
        // The OTA filter targets the node's address.
        assertEquals(2, ota.getFilter().getTarget());
        app.onEventHandle(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, 40));
        assertEquals(40, event("from_native_ota_progress").get("progress"));
        app.onEventHandle(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, 100));
        assertEquals(true, event("from_native_ota_done").get("isSuccess"));
        // Success records vid 11 in the saved network, so the next check finds nothing to update.
        assertEquals(11, MeshNetwork.load(app).getDevice(2).compositionData.vid);
        call("ota_check_version");
        assertNull(event("event_type_ota_notice_home"));
    }

    @Test
    public void compositionDataIsTakenOnlyFromTheSelectedDevice() {
        CompositionData other = new CompositionData(101, 12, 0, List.of());
        // start_ota on the unknown address 9 selects no device, and composition data from 4 is
        // ignored both then and after the version check.
        call("start_ota", "meshAddress", 9);
        status(4, new CompositionDataStatusMessage(other));
        call("ota_check_version");
        status(4, new CompositionDataStatusMessage(other));
        assertEquals(201, lamp.compositionData.pid);
        // Data from 2 replaces its stored composition data, raising vid to 11.
        status(2, new CompositionDataStatusMessage(new CompositionData(201, 11, 0, lamp.compositionData.elements)));
        assertEquals(11, MeshNetwork.load(app).getDevice(2).compositionData.vid);
    }

    @Test
    public void failedOtaReportsDoneFalse() {
        call("start_ota", "meshAddress", 2);
        app.onEventHandle(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_FAIL, 0));
        assertEquals(false, event("from_native_ota_done").get("isSuccess"));
        // A failed OTA keeps vid 10.
        assertEquals(10, lamp.compositionData.vid);
    }

    @Test
    public void aNodeComingOnlineThatNeedsTheUpdateIsNoticed() {
        lamp.setOnOff(-1);
        // An on/off status from a node that was offline marks it online, and because vid 10 needs
        // the update, it raises the notice.
        status(2, new OnOffStatusMessage(1));
        assertEquals(1, lamp.getOnOff());
        assertEquals(2, event("event_type_ota_notice_home").get("value"));
    }
}
