/*
 * Holds the network as public fields that Gson writes to and reads from mesh_network.json in the
 * app's files directory. create makes a new network, load returns null when there is no file or on
 * any read error, and callers call save after each change. toConfiguration turns the hex key
 * strings into the byte arrays MeshService takes. Lookups by address or id are linear scans of the
 * lists.
 */
package com.galnetia.mesh.model;

import android.content.Context;

import com.google.gson.Gson;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The mesh network: its keys, nodes, groups and scenes, saved as JSON in a file of the app. */
public class MeshNetwork {
    private static final String FILE_NAME = "mesh_network.json";
    /**
     * Seven names; create uses the count as the twin offset, so adding a name moves every hidden
     * group address.
     */
    private static final String[] ROOM_NAMES = {"room_living", "room_bedroom", "room_kitchen", "room_dining",
            "room_study", "room_bathroom", "room_balcony"};

    public List<MeshDevice> nodes = new ArrayList<>();
    public List<RoomGroup> groups = new ArrayList<>();
    public List<Scene> scenes = new ArrayList<>();
    public String networkKey;
    public String appKey;
    public int netKeyIndex;
    public int appKeyIndex;
    public int ivIndex;
    /**
     * The provisioner's own unicast address; Provisioner gives new nodes addresses above it.
     */
    public int localAddress = 1;

    /** A new network: random keys, all-nodes group 0xFFFF, rooms 0xC000..0xC006 and their hidden twins. */
    public static MeshNetwork create() {
        MeshNetwork network = new MeshNetwork();
        // Keys are 16 random bytes kept as hex strings, which hexToBytes reads back two characters
        // per byte.
        network.networkKey = Arrays.bytesToHexString(randomKey());
        network.appKey = Arrays.bytesToHexString(randomKey());
        network.groups.add(RoomGroup.of(0xFFFF, "group_all"));
        for (int twin = 0; twin < 2; twin++) {
            for (int i = 0; i < ROOM_NAMES.length; i++) {
                // Twin 0 gives 0xC000..0xC006 and twin 1 gives 0xC007..0xC00D with the same names;
                // e.g. twin 1, i 2 is 0xC009 named room_kitchen.
                network.groups.add(RoomGroup.of(0xC000 + twin * ROOM_NAMES.length + i, ROOM_NAMES[i]));
            }
        }
        return network;
    }

    private static byte[] randomKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /** The saved network, or null when there is none. */
    public static MeshNetwork load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            return file.exists() ? new Gson().fromJson(Files.readString(file.toPath()), MeshNetwork.class) : null;
        } catch (Exception e) {
            MeshLogger.e("network load failed: " + e);
            return null;
        }
    }

    public void save(Context context) {
        try {
            // Each save rewrites the whole file; a failure is only logged and is not reported to
            // the caller.
            Files.writeString(new File(context.getFilesDir(), FILE_NAME).toPath(), new Gson().toJson(this),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            MeshLogger.e("network save failed: " + e);
        }
    }

    public MeshDevice getDevice(int meshAddress) {
        for (MeshDevice device : nodes) {
            // Matches a node's first element address only, so the address of a later element
            // returns null.
            if (device.meshAddress == meshAddress) {
                return device;
            }
        }
        return null;
    }

    public void removeDevice(int meshAddress) {
        nodes.removeIf(device -> device.meshAddress == meshAddress);
    }

    public int getOnlineNodeCount() {
        int count = 0;
        for (MeshDevice device : nodes) {
            // Counts nodes at 0 or 1, since -1 means offline.
            if (device.getOnOff() != -1) {
                count++;
            }
        }
        return count;
    }

    public int getDefaultAppKeyIndex() {
        // Only one app key is configured, so its index is the default.
        return appKeyIndex;
    }

    public Scene getScene(int id) {
        for (Scene scene : scenes) {
            if (scene.id == id) {
                return scene;
            }
        }
        return null;
    }

    public MeshConfiguration toConfiguration() {
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.networkKey = hexToBytes(networkKey);
        configuration.netKeyIndex = netKeyIndex;
        configuration.appKeyMap = new HashMap<>();
        configuration.appKeyMap.put(appKeyIndex, hexToBytes(appKey));
        configuration.ivIndex = ivIndex;
        configuration.localAddress = localAddress;
        return configuration;
    }

    private static byte[] hexToBytes(String hex) {
        // Two hex characters per byte, e.g. "0a1b" gives {0x0a, 0x1b}; an odd trailing character
        // is dropped by the halving.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** A scene: its id, name, icon and the addresses of the lights that store it. */
    public static class Scene {
        public int id;
        public String name;
        public String icon;
        /**
         * The node addresses of the lights in the scene, the same addresses the store messages go
         * to.
         */
        public List<Integer> states = new ArrayList<>();
    }
}
