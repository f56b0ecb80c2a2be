/*
 * Checks the room, group and device-management channel methods with a full light at 2 in group
 * 0xC000 and a pid 101 light at 4 in group 0xC008. Subscription changes are traced by answering
 * each ModelSubscriptionSetMessage with a status, then reading the messages sent and the
 * opt_groups event. Removal and renaming are checked both in memory and in the network reloaded
 * through MeshNetwork.load.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshNetwork;
import com.galnetia.mesh.model.RoomGroup;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Rooms and devices: a full light (2) in the living room, a pid 101 light (4) in the bedroom's hidden twin. */
public class DevicesTest extends MeshRun {
    private MeshDevice lamp;

    @Before
    public void nodes() {
        lamp = addNode(2, 201, 1, LIGHT, 0xC000);
        lamp.setName("Lamp");
        // Node 4 has a single element with on/off and lightness only, and it starts off.
        addNode(4, 101, 0, new int[][]{{0x1000, 0x1300}}, 0xC008);
    }

    /**
     * Pulls the JSON string out of a reply map that holds code and value.
     */
    private static String value(Object reply) {
        return (String) ((Map<?, ?>) reply).get("value");
    }

    /** Answers each subscription sent, as the device would, until none is left. */
    private List<ModelSubscriptionSetMessage> answerSubscriptions(int status) {
        // The size is read again on each pass because an answer can trigger the next subscription.
        // The cap of 20 ends the loop if answers keep producing messages.
        for (int i = 0; i < sent(ModelSubscriptionSetMessage.class).size() && i < 20; i++) {
            status(sent(ModelSubscriptionSetMessage.class).get(i).getDestinationAddress(), new ModelSubscriptionStatusMessage(status));
        }
        return sent(ModelSubscriptionSetMessage.class);
    }

    @Test
    public void meshDevicesOfARoomAndRefresh() {
        // With refresh, an on/off get goes to all nodes (0xFFFF) and expects two answers, one per
        // node.
        String devices = value(call("getMeshDevices", "room", 0xC000, "refresh", true).value);
        assertTrue(devices, devices.contains("\"deviceName\":\"Lamp\"") && devices.contains("\"roomName\":\"Living room\""));
        assertFalse(devices.contains("\"meshAddress\":4"));
        OnOffGetMessage get = sent(OnOffGetMessage.class).get(0);
        assertEquals(0xFFFF, get.getDestinationAddress());
        assertEquals(2, get.getResponseMax());
        // Room 0xC002 holds no device, so the code is 0; without refresh, no further message is
        // sent.
        assertEquals(0, ((Map<?, ?>) call("getMeshDevices", "room", 0xC002, "refresh", false).value).get("code"));
        assertEquals(1, sent().size());
    }

    @Test
    public void showRoomsCountTheHiddenTwin() {
        String rooms = value(call("getShowRooms").value);
        assertTrue(rooms, rooms.contains("\"roomName\":\"All\"") && rooms.contains("\"roomName\":\"Bedroom\""));
        // 49160 is 0xC008, node 4's group, which must not appear as a room of its own.
        assertFalse(rooms.contains("Kitchen") || rooms.contains("49160"));
    }

    @Test
    public void groupInfosSelectTheSubscribedGroups() {
        String groups = (String) call("getGroupInfos", "meshAddress", 2).value;
        for (RoomGroup group : app.getMeshNetwork().groups) {
            assertEquals(group.address == 0xC000, group.selected);
        }
        // Splitting on the selected marker gives 2 pieces only when exactly one group is selected.
        assertEquals(groups, 2, groups.split("\"selected\":true").length);
    }

    @Test
    public void deviceExtrSetsAliasAndSubscribesEachModel() {
        call("setDeviceExtr", "meshAddress", 2, "groupAddress", 0xC001, "alias", "Desk");
        assertEquals("Desk", lamp.getName());
        List<ModelSubscriptionSetMessage> sent = answerSubscriptions(0);
        // The alias is applied at once. Five subscriptions go out: the fourth is for the CTL
        // temperature model on element 3, and the last names group 0xC001.
        assertEquals(5, sent.size());
        assertEquals(0x1306, sent.get(3).getModelId());
        assertEquals(3, sent.get(3).getElementAddress());
        assertEquals(0xC001, sent.get(4).getGroupAddress());
        assertEquals(true, event("event_type_opt_groups").get("value"));
        // Once every answer succeeds, the node holds both the old and the new group, and the group
        // at index 2 is marked selected.
        assertEquals(List.of(0xC000, 0xC001), lamp.subscriptions);
        assertTrue(app.getMeshNetwork().groups.get(2).selected);
    }

    @Test
    public void deviceExtrKeepsTheNameOnAnEmptyAliasAndFailsOnAFailedReply() {
        call("setDeviceExtr", "meshAddress", 4, "groupAddress", 0xC002, "alias", "");
        // For the pid 101 light, the requested group 0xC002 is expected to become 0xC009 in the
        // subscription.
        assertEquals(0xC009, sent(ModelSubscriptionSetMessage.class).get(0).getGroupAddress());
        // A status of 2 stops the sequence after the first message and reports false, and the
        // empty alias leaves the name reading as empty.
        assertEquals(1, answerSubscriptions(2).size());
        assertEquals(false, event("event_type_opt_groups").get("value"));
        assertEquals("", app.getMeshNetwork().getDevice(4).getName());
    }

    @Test
    public void deviceExtrFailsWithoutAReplyIn3s() {
        call("setDeviceExtr", "meshAddress", 2, "groupAddress", 0xC001, "alias", "");
        // With no reply, nothing is reported at 2900 ms, and false is reported at 3000 ms.
        idle(2900);
        assertNull(event("event_type_opt_groups"));
        idle(100);
        assertEquals(false, event("event_type_opt_groups").get("value"));
    }

    @Test
    public void deviceRoomLeavesTheOldThenJoinsTheNew() {
        call("setDeviceRoom", "meshAddress", 2, "newAddress", 0xC002, "oldAddress", 0xC000);
        List<ModelSubscriptionSetMessage> sent = answerSubscriptions(0);
        // Ten messages go out: five with mode 1 removing group 0xC000, then five with mode 0
        // adding 0xC002.
        assertEquals(10, sent.size());
        assertEquals(1, sent.get(0).getMode());
        assertEquals(0xC000, sent.get(0).getGroupAddress());
        assertEquals(0, sent.get(5).getMode());
        assertEquals(0xC002, sent.get(5).getGroupAddress());
        assertEquals(List.of(0xC002), lamp.subscriptions);
        assertEquals(true, event("event_type_opt_groups").get("value"));
    }

    @Test
    public void deviceAliasIsSaved() {
        call("setDeviceAlias", "meshAddress", 2, "newAlias", "Hall");
        // Reloading the network shows the alias was persisted, not only set in memory.
        assertEquals("Hall", MeshNetwork.load(app).getDevice(2).getName());
    }

    @Test
    public void deviceInfoOfAKnownAndAnUnknownAddress() {
        String info = (String) call("getDeviceInfo", "meshAddress", 2).value;
        assertTrue(info, info.contains("\"meshAddress\":2") && info.contains("\"deviceName\":\"Lamp\""));
        // An unknown address yields an empty string rather than an error.
        assertEquals("", call("getDeviceInfo", "meshAddress", 9).value);
    }

    @Test
    public void kickOutResetsThenRemovesTheNode() {
        PrefsHelper.putInt(app, 7, "HUE2");
        // Querying node 4 between kickOut and the delay checks that only node 2 is removed.
        call("kickOut", "meshAddress", 2);
        call("getNodeStatus", "meshAddress", 4);
        assertEquals(2, sent(NodeResetMessage.class).get(0).getDestinationAddress());
        assertNotNull(app.getMeshNetwork().getDevice(2));
        // The node stays until 500 ms after the reset. Then it is gone from the saved network, a
        // delete event is sent, and its HUE2 preference reads 0.
        idle(500);
        assertNull(MeshNetwork.load(app).getDevice(2));
        assertNotNull(app.getMeshNetwork().getDevice(4));
        assertEquals(2, event("event_type_delete_device").get("meshAddress"));
        assertEquals(0, PrefsHelper.getInt(app, "HUE2"));
    }

    @Test
    public void theResetAnswerRemovesTheNodeThatSentIt() {
        call("kickOut", "meshAddress", 2);
        call("getNodeStatus", "meshAddress", 4);
        // A reset answer from 2 removes it at once, without waiting for the delay.
        status(2, new NodeResetStatusMessage());
        assertNull(app.getMeshNetwork().getDevice(2));
        assertNotNull(app.getMeshNetwork().getDevice(4));
    }

    @Test
    public void kickOutRemovesAnOfflineNodeAtOnce() {
        app.getMeshNetwork().getDevice(4).setOnOff(-1);
        // An offline node (onoff -1) is dropped without any reset message.
        call("kickOut", "meshAddress", 4);
        assertTrue(sent().isEmpty());
        assertNull(app.getMeshNetwork().getDevice(4));
        assertEquals(4, event("event_type_delete_device").get("meshAddress"));
    }
}
