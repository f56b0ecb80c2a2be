// Stand-in for the mesh device library (no radio): scene delete message.
package com.telink.ble.mesh.core.message.scene;

public class SceneDeleteMessage extends SceneMessage {
    public static SceneDeleteMessage getSimple(int destinationAddress, int appKeyIndex, int sceneId, boolean ack, int rspMax) {
        return scene(new SceneDeleteMessage(), destinationAddress, appKeyIndex, sceneId, ack, rspMax);
    }
}
