// Stand-in for the mesh device library (no radio): an event sent to the application.
package com.telink.ble.mesh.foundation;

public class Event<T> {
    private final Object sender;
    private final T type;

    public Event(Object sender, T type) {
        this.sender = sender;
        this.type = type;
    }

    public T getType() {
        return type;
    }

    public Object getSender() {
        return sender;
    }
}
