// Stand-in for the mesh device library (no radio): base class of every status message.
package com.telink.ble.mesh.core.message;

public abstract class StatusMessage {
}
