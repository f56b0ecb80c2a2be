package com.galnetia.mesh.model.json;

import com.galnetia.mesh.model.MeshNetwork;
import com.google.gson.Gson;

/** Turns a network into JSON text and back. */
public class MeshImporter {
    private static final MeshImporter instance = new MeshImporter();
    private final Gson gson = new Gson();

    public static MeshImporter getInstance() {
        return instance;
    }

    public String exportToJson(MeshNetwork network) {
        return gson.toJson(network);
    }

    /** The network of the JSON text; throws when the text is not a mesh network. */
    public MeshNetwork importFromJson(String json, MeshNetwork current) {
        MeshNetwork network = gson.fromJson(json, MeshNetwork.class);
        if (network == null || network.networkKey == null || network.appKey == null) {
            throw new IllegalArgumentException("not a mesh network");
        }
        return network;
    }
}
