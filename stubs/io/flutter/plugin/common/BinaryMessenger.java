// Stand-in for Flutter's messenger, playing the Dart side: it keeps each channel's handler and lets a
// run call a method by name with arguments and read the reply, which only takes what Flutter's
// standard codec encodes.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Calls a method as Dart would; the reply holds what the handler answered, if it answered. */
    public Reply invokeMethod(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) throw new IllegalStateException("no handler on " + channel);
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    public static class Reply implements MethodChannel.Result {
        public Object value;
        public boolean replied;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            encodable(result);
            value = result;
            replied = true;
        }

        /** As Flutter's standard codec, takes only null, booleans, numbers, strings, arrays, lists and maps. */
        private static void encodable(Object value) {
            if (value instanceof List<?> list) {
                list.forEach(Reply::encodable);
            } else if (value instanceof Map<?, ?> map) {
                map.forEach((k, v) -> { encodable(k); encodable(v); });
            } else if (!(value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                    || value instanceof byte[] || value instanceof int[] || value instanceof long[] || value instanceof double[])) {
                throw new IllegalArgumentException("Unsupported value: " + value);
            }
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replied = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "notImplemented" : replied ? String.valueOf(value) : "(no reply)";
        }
    }
}
