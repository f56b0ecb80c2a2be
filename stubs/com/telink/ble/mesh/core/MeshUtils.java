// Stand-in for the mesh device library (no radio): time and byte helpers.
package com.telink.ble.mesh.core;

import java.nio.ByteOrder;

public class MeshUtils {
    public static long getTaiTime() {
        return System.currentTimeMillis() / 1000 - 946684800L;
    }

    public static int bytes2Integer(byte[] bytes, ByteOrder order) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            int index = order == ByteOrder.BIG_ENDIAN ? i : bytes.length - 1 - i;
            result = (result << 8) | (bytes[index] & 0xFF);
        }
        return result;
    }
}
