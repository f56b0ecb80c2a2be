// Stand-in for FlutterBoost (the host can't be had): sendEventToFlutter keeps each event sent to Flutter
// in order for a run to read, and logs it; getEngine() is the engine.
package com.idlefish.flutterboost;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterBoost {
    private static final FlutterBoost instance = new FlutterBoost();
    private final FlutterEngine engine = new FlutterEngine();
    public final List<Sent> events = new ArrayList<>();

    public static FlutterBoost instance() {
        return instance;
    }

    public void sendEventToFlutter(String key, Map<String, Object> args) {
        Sent sent = new Sent(key, new HashMap<>(args));
        Log.i("FlutterBoost", "event to Flutter: " + sent);
        events.add(sent);
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public record Sent(String name, Map<String, Object> params) {
    }
}
