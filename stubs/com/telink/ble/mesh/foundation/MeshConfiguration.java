// Stand-in for the mesh device library (no radio): the mesh network configuration.
package com.telink.ble.mesh.foundation;

import java.util.Map;

public class MeshConfiguration {
    public byte[] networkKey;
    public int netKeyIndex;
    public Map<Integer, byte[]> appKeyMap;
    public int ivIndex;
    public int localAddress;
}
