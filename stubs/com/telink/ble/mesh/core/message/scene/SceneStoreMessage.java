// Stand-in for the mesh device library (no radio): scene store message.
package com.telink.ble.mesh.core.message.scene;

import com.telink.ble.mesh.core.message.MeshMessage;

public class SceneStoreMessage extends MeshMessage {
    private int sceneId;
    private boolean ack;

    public static SceneStoreMessage getSimple(int destinationAddress, int appKeyIndex, int sceneId, boolean ack,
                                              int rspMax) {
        SceneStoreMessage message = new SceneStoreMessage();
        message.destinationAddress = destinationAddress;
        message.appKeyIndex = appKeyIndex;
        message.sceneId = sceneId;
        message.ack = ack;
        message.responseMax = rspMax;
        return message;
    }

    public int getSceneId() {
        return sceneId;
    }

    public boolean isAck() {
        return ack;
    }
}
