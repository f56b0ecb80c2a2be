/*
 * Base for the plugin tests: each test gets a new application under Robolectric and a plugin whose
 * fields are reset to those of a fresh instance. Tests reach the plugin only through call, which
 * invokes a method on flutter_native_channel and then runs the main-looper work that is due.
 * Device answers enter through status, and results are read back with sent and event. The main
 * looper runs only when idle is called, so delayed work happens only when a test advances the
 * clock.
 */
package com.galnetia.mesh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnetia.mesh.control.OtaUpdater;
import com.galnetia.mesh.model.MeshDevice;
import com.idlefish.flutterboost.FlutterBoost;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts the app under Robolectric, plays the Dart side and reads what reaches Flutter and the mesh. */
@RunWith(RobolectricTestRunner.class)
public abstract class MeshRun {
    /** Elements of a full light: on/off, lightness, CTL, HSL, time, scheduler, scene; then CTL temperature. */
    public static final int[][] LIGHT = {{0x1000, 0x1300, 0x1303, 0x1307, 0x1200, 0x1206, 0x1203}, {0x1306}};
    protected TelinkMeshApplication app;

    /** Each test starts with a new application, as Robolectric makes, and a plugin as a new process has it. */
    @Before
    public void start() throws Exception {
        // The shared plugin object is kept, but every non-static field of a newly built instance
        // is copied onto it, which discards state left by earlier tests.
        MeshFlutterPlugin fresh = newInstance(MeshFlutterPlugin.class);
        for (Field field : MeshFlutterPlugin.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(MeshFlutterPlugin.getInstance(), field.get(fresh));
            }
        }
        // Setting the static OtaUpdater instance to null drops the one used by an earlier test.
        Field ota = OtaUpdater.class.getDeclaredField("instance");
        ota.setAccessible(true);
        ota.set(null, null);
        // Without this, event would still find events from earlier tests.
        FlutterBoost.instance().events.clear();
        app = TelinkMeshApplication.getInstance();
        // Runs the application's start-up work queued up to one second ahead.
        idle(1000);
    }

    /**
     * Uses the no-argument constructor even when it is private.
     */
    private static <T> T newInstance(Class<T> type) throws Exception {
        var constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public static BinaryMessenger.Reply call(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        BinaryMessenger.Reply reply = FlutterBoost.instance().getEngine().getDartExecutor()
                .invokeMethod("flutter_native_channel", method, arguments);
        // Work that the method posts without delay runs before the reply is returned.
        idle(0);
        return reply;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running each task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static List<MeshMessage> sent() {
        return MeshService.getInstance().getSentMessages();
    }

    @SuppressWarnings("unchecked")
    public static <T extends MeshMessage> List<T> sent(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (MeshMessage message : sent()) {
            // Keeps the sending order, so index 0 is the first message of that type.
            if (type.isInstance(message)) list.add((T) message);
        }
        return list;
    }

    /** The params of the last event of that event_type sent to Flutter, null if none. */
    public static Map<String, Object> event(String eventType) {
        Map<String, Object> found = null;
        for (FlutterBoost.Sent sent : FlutterBoost.instance().events) {
            // Later matches overwrite earlier ones, so the last one is returned.
            if (eventType.equals(sent.params().get("event_type"))) found = sent.params();
        }
        return found;
    }

    public MeshDevice addNode(int address, int pid, int onOff, int[][] elements, Integer... groups) {
        List<CompositionData.Element> list = new ArrayList<>();
        for (int[] models : elements) list.add(new CompositionData.Element(models));
        MeshDevice device = new MeshDevice();
        device.meshAddress = address;
        // Every node gets vid 10 and the given pid, and each int array becomes one element holding
        // those model ids.
        device.compositionData = new CompositionData(pid, 10, 0, list);
        device.setOnOff(onOff);
        device.subscriptions.addAll(List.of(groups));
        app.getMeshNetwork().nodes.add(device);
        return device;
    }

    /** Hands a status to the application as the device at src would send it. */
    public void status(int src, StatusMessage message) {
        // Wraps the message in a status notification from src, then runs the work it posts.
        app.onEventHandle(new StatusNotificationEvent(this, new NotificationMessage(src, 1, message)));
        idle(0);
    }
}
