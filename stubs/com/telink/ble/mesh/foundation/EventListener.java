// Stand-in for the mesh device library (no radio): a listener for events.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
