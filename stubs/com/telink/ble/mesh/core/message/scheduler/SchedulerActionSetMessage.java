// Stand-in for the mesh device library (no radio): scheduler action set message.
package com.telink.ble.mesh.core.message.scheduler;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.entity.Scheduler;

public class SchedulerActionSetMessage extends MeshMessage {
    private Scheduler scheduler;
    private boolean ack;

    public static SchedulerActionSetMessage getSimple(int destinationAddress, int appKeyIndex, Scheduler scheduler,
                                                      boolean ack, int rspMax) {
        SchedulerActionSetMessage message = address(new SchedulerActionSetMessage(), destinationAddress, appKeyIndex, rspMax);
        message.scheduler = scheduler;
        message.ack = ack;
        return message;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public boolean isAck() {
        return ack;
    }
}
