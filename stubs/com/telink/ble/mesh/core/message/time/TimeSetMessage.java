// Stand-in for the mesh device library (no radio): time set message.
package com.telink.ble.mesh.core.message.time;

import com.telink.ble.mesh.core.message.MeshMessage;

public class TimeSetMessage extends MeshMessage {
    private long taiSeconds;
    private int zoneOffset;

    public static TimeSetMessage getSimple(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset,
                                           int rspMax) {
        TimeSetMessage message = address(new TimeSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.taiSeconds = taiSeconds;
        message.zoneOffset = zoneOffset;
        return message;
    }

    public long getTaiSeconds() {
        return taiSeconds;
    }

    public int getZoneOffset() {
        return zoneOffset;
    }
}
