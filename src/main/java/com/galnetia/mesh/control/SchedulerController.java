package com.galnetia.mesh.control;

import com.galnetia.mesh.TelinkMeshApplication;
import com.galnetia.mesh.model.MeshDevice;
import com.galnetia.mesh.model.MeshNetwork;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.scheduler.SchedulerActionSetMessage;
import com.telink.ble.mesh.entity.Scheduler;
import com.telink.ble.mesh.foundation.MeshService;

import io.flutter.plugin.common.MethodCall;

/** Sets and clears entries of a device's scheduler register. */
public class SchedulerController {
    /** Any year, every month, any day. */
    private static final int ANY_YEAR = 0x64, ALL_MONTHS = 0x0FFF, ANY_DAY = 0;
    private static final int NO_ACTION = 0x0F;

    /** The scheduler sent, or null when the device or its scheduler element is missing or the send fails. */
    public Scheduler setScheduler(MethodCall call) {
        int hour = call.argument("hour");
        int minute = call.argument("minute");
        int week = call.argument("week");
        int action = call.argument("action");
        int sceneId = call.argument("sceneId");
        Scheduler scheduler = new Scheduler(call.argument("index"), ANY_YEAR, ALL_MONTHS, ANY_DAY, hour, minute, 0,
                week, action, 0, sceneId);
        return send(call.argument("meshAddress"), scheduler) ? scheduler : null;
    }

    /** Clears the entry on the device and in its schedulers; false when it can't. */
    public boolean deleteScheduler(MethodCall call) {
        int index = call.argument("index");
        int meshAddress = call.argument("meshAddress");
        if (!send(meshAddress, new Scheduler(index, ANY_YEAR, 0, ANY_DAY, 0, 0, 0, 0, NO_ACTION, 0, 0))) {
            return false;
        }
        MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
        network.getDevice(meshAddress).schedulers.removeIf(s -> s.getIndex() == index);
        network.save(TelinkMeshApplication.getInstance());
        return true;
    }

    private boolean send(int meshAddress, Scheduler scheduler) {
        MeshNetwork network = TelinkMeshApplication.getInstance().getMeshNetwork();
        MeshDevice device = network.getDevice(meshAddress);
        int eleAdr = device == null ? -1 : device.getTargetEleAdr(MeshSigModel.SIG_MD_SCHED_S.modelId);
        return eleAdr != -1 && MeshService.getInstance().sendMeshMessage(
                SchedulerActionSetMessage.getSimple(eleAdr, network.getDefaultAppKeyIndex(), scheduler, true, 1));
    }
}
