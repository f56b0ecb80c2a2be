package com.galnetia.mesh;

import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Test;

/**
 * The README's example: the application starts under Robolectric from the manifest, and this plays
 * the Dart side of flutter_native_channel, printing each reply and each event sent to Flutter.
 */
public class ExampleRun extends MeshRun {
    @Test
    public void run() {
        System.out.println("application: " + app.getClass().getName());
        addNode(2, 201, 1, LIGHT, 0xC000);
        show("getPlatformVersion");
        show("getGroups");
        show("getShowRooms");
        show("getMeshDevices", "room", 0xFFFF, "refresh", true);
        show("setPower", "meshAddress", 2, "value", 0, "needGetLum", false);
        show("noSuchMethod");
        System.out.println("mesh messages sent: " + sent().size());
    }

    private void show(String method, Object... arguments) {
        int events = FlutterBoost.instance().events.size();
        System.out.println("> " + method + " -> " + call(method, arguments));
        for (FlutterBoost.Sent sent : FlutterBoost.instance().events.subList(events, FlutterBoost.instance().events.size())) {
            System.out.println("  event " + sent.name() + " " + sent.params());
        }
    }
}
