// Stand-in for the mesh device library (no radio): the composition data a node reports.
package com.telink.ble.mesh.entity;

import java.util.List;

public class CompositionData {
    public int pid;
    public int vid;
    public int features;
    public List<Element> elements;

    public CompositionData(int pid, int vid, int features, List<Element> elements) {
        this.pid = pid;
        this.vid = vid;
        this.features = features;
        this.elements = elements;
    }

    public boolean lowPowerSupport() {
        return (features & 0x0008) != 0;
    }

    public static class Element {
        public int[] sigModels;

        public Element(int... sigModels) {
            this.sigModels = sigModels;
        }
    }
}
