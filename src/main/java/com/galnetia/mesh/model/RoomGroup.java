package com.galnetia.mesh.model;

/** A group address; name is the name of its string resource. */
public class RoomGroup {
    public int address;
    public String name;
    public boolean selected;

    static RoomGroup of(int address, String name) {
        RoomGroup group = new RoomGroup();
        group.address = address;
        group.name = name;
        return group;
    }
}
