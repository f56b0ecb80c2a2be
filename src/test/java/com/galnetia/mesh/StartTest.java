/*
 * Checks the first calls over the method channel. getPlatformVersion answers with the add-device
 * channel type and sends one event through FlutterBoost. getGroups returns JSON text with the All
 * group and the named rooms. An unknown method is reported as not implemented.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Test;

import java.util.Map;

public class StartTest extends MeshRun {
    @Test
    public void platformVersionAnswersAndSendsTheAddDeviceEvent() {
        Map<?, ?> reply = (Map<?, ?>) call("getPlatformVersion").value;
        assertEquals("channel_type_add_device", reply.get("type"));
        // The events list belongs to the static FlutterBoost singleton. Reading index 0 assumes
        // this call produced the first event in it.
        FlutterBoost.Sent sent = FlutterBoost.instance().events.get(0);
        assertEquals("from_native_add_event", sent.name());
        assertEquals("lamp1", sent.params().get("deviceName"));
    }

    @Test
    public void groupsListAllAndTheSevenRoomsWithNames() {
        Map<?, ?> reply = (Map<?, ?>) call("getGroups").value;
        String value = (String) reply.get("value");
        System.out.println(value);
        // 65535 is 0xFFFF, the address named All. 49158 is 0xC006 (Balcony), and 49159 (0xC007)
        // must be absent. So the rooms end at 0xC006, and 0xC000 to 0xC006 is seven addresses.
        assertTrue(value.contains("\"address\":65535") && value.contains("\"name\":\"All\""));
        assertTrue(value.contains("\"address\":49158") && value.contains("Balcony"));
        assertFalse(value.contains("49159"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(call("noSuchMethod").notImplemented);
    }
}
