// Stand-in for the mesh device library (no radio): a filter choosing the device to connect to.
package com.telink.ble.mesh.entity;

public class ConnectionFilter {
    private final int type;
    private final Object target;

    public ConnectionFilter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }
}
