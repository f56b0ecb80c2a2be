// Stand-in for the mesh device library (no radio): a status message received from a node.
package com.telink.ble.mesh.core.message;

public class NotificationMessage {
    private final int src;
    private final int dst;
    private final StatusMessage statusMessage;

    public NotificationMessage(int src, int dst, StatusMessage statusMessage) {
        this.src = src;
        this.dst = dst;
        this.statusMessage = statusMessage;
    }

    public int getSrc() {
        return src;
    }

    public int getDst() {
        return dst;
    }

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
