// Stand-in for the mesh device library (no radio): base of the scene messages, holding the scene id.
package com.telink.ble.mesh.core.message.scene;

import com.telink.ble.mesh.core.message.MeshMessage;

public abstract class SceneMessage extends MeshMessage {
    private int sceneId;
    private boolean ack;

    static <T extends SceneMessage> T scene(T message, int destinationAddress, int appKeyIndex, int sceneId,
                                            boolean ack, int rspMax) {
        SceneMessage scene = address(message, destinationAddress, appKeyIndex, rspMax);
        scene.sceneId = sceneId;
        scene.ack = ack;
        return message;
    }

    public int getSceneId() {
        return sceneId;
    }

    public boolean isAck() {
        return ack;
    }
}
