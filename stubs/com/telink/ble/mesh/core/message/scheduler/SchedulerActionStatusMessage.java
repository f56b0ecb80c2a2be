// Stand-in for the mesh device library (no radio): scheduler action status.
package com.telink.ble.mesh.core.message.scheduler;

import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.entity.Scheduler;

public class SchedulerActionStatusMessage extends StatusMessage {
    private final Scheduler scheduler;

    public SchedulerActionStatusMessage(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
