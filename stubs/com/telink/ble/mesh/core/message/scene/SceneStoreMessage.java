// Stand-in for the mesh device library (no radio): scene store message.
package com.telink.ble.mesh.core.message.scene;

public class SceneStoreMessage extends SceneMessage {
    public static SceneStoreMessage getSimple(int destinationAddress, int appKeyIndex, int sceneId, boolean ack, int rspMax) {
        return scene(new SceneStoreMessage(), destinationAddress, appKeyIndex, sceneId, ack, rspMax);
    }
}
