// Stand-in for FlutterBoost (the host can't be had): a() is the instance, a(event, params) sends an
// event to Flutter (kept in order for a run to read, and logged), c() is the engine.
package com.idlefish.flutterboost;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    private static final c_2 instance = new c_2();
    private final FlutterEngine engine = new FlutterEngine();
    public final List<Sent> events = new ArrayList<>();

    public static c_2 a() {
        return instance;
    }

    public void a(String event, Map<String, Object> params) {
        Sent sent = new Sent(event, new HashMap<>(params));
        Log.i("FlutterBoost", "event to Flutter: " + sent);
        events.add(sent);
    }

    public FlutterEngine c() {
        return engine;
    }

    public record Sent(String name, Map<String, Object> params) {
    }
}
