// Stand-in for the mesh device library (no radio): the application's event handler.
package com.telink.ble.mesh.foundation;

public interface EventHandler {
    void onEventHandle(Event<String> event);
}
