// Stand-in for the mesh device library (no radio): scene recall message.
package com.telink.ble.mesh.core.message.scene;

public class SceneRecallMessage extends SceneMessage {
    public static SceneRecallMessage getSimple(int destinationAddress, int appKeyIndex, int sceneId, boolean ack, int rspMax) {
        return scene(new SceneRecallMessage(), destinationAddress, appKeyIndex, sceneId, ack, rspMax);
    }
}
