/*
 * Static helpers over one private SharedPreferences file, "mesh_prefs", which every getter and
 * setter reopens through prefs. Writes go through apply, which changes memory at once and writes
 * to disk in the background. Missing ints read as 0 and missing booleans as false, except the last
 * scene id.
 */
package com.galnetia.mesh;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences: per-device HSL state and the last called scene. */
public class PrefsHelper {
    private static final String LAST_SCENE_ID = "LAST_SCENE_ID";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mesh_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** 65535 when no scene was called. */
    public static int getLastSceneId(Context context) {
        return prefs(context).getInt(LAST_SCENE_ID, 65535);
    }

    public static void setLastSceneId(Context context, int sceneId) {
        putInt(context, sceneId, LAST_SCENE_ID);
    }

    public static void removeDevice(Context context, int address) {
        // Drops the four per-device keys, each a key name followed by the address, e.g. "HUE12"
        // for address 12.
        prefs(context).edit().remove("HSLMODEL" + address).remove("LIGHTNESS" + address)
                .remove("HUE" + address).remove("SAT" + address).apply();
    }
}
