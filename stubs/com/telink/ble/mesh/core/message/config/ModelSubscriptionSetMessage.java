// Stand-in for the mesh device library (no radio): model subscription set message.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {
    private int mode;
    private int elementAddress;
    private int groupAddress;
    private int modelId;
    private boolean isSig;

    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress,
                                                        int groupAddress, int modelId, boolean isSig) {
        ModelSubscriptionSetMessage message = new ModelSubscriptionSetMessage();
        message.destinationAddress = destinationAddress;
        message.mode = mode;
        message.elementAddress = elementAddress;
        message.groupAddress = groupAddress;
        message.modelId = modelId;
        message.isSig = isSig;
        message.responseMax = 1;
        return message;
    }

    public int getMode() {
        return mode;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getGroupAddress() {
        return groupAddress;
    }

    public int getModelId() {
        return modelId;
    }

    public boolean isSig() {
        return isSig;
    }
}
