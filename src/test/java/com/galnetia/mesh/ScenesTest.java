/*
 * Checks the scene channel methods, using their method and argument names as spelled. Each test
 * starts with scene 5 saved for the full light 2 and light 4, which sends one scene store per
 * light. The tests then cover listing, recalling, editing and deleting scenes, and reloading them
 * after a restart.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.telink.ble.mesh.core.message.scene.SceneDeleteMessage;
import com.telink.ble.mesh.core.message.scene.SceneRecallMessage;
import com.telink.ble.mesh.core.message.scene.SceneStoreMessage;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Scene 5 ("Evening") with the lights 2 and 4. */
public class ScenesTest extends MeshRun {
    @Before
    public void evening() {
        addNode(2, 201, 1, LIGHT, 0xC000);
        // Light 4 has the on/off and scene models, the first and last of the models LIGHT lists.
        addNode(4, 101, 1, new int[][]{{0x1000, 0x1203}}, 0xC008);
        call("saveScence", "scence_id", 5, "devices", List.of(Map.of("meshAddress", 2), Map.of("meshAddress", 4)),
                "themeName", "Evening", "themeImage", "moon");
    }

    private static String value(String method, Object... arguments) {
        return (String) ((Map<?, ?>) call(method, arguments).value).get("value");
    }

    @Test
    public void savedSceneIsStoredByEachLightAndListed() {
        List<SceneStoreMessage> stores = sent(SceneStoreMessage.class);
        assertEquals(2, stores.size());
        // Stores go out in list order, so the second one is for light 4 with scene id 5.
        assertEquals(4, stores.get(1).getDestinationAddress());
        assertEquals(5, stores.get(1).getSceneId());
        assertTrue(value("getScenes").contains("\"name\":\"Evening\""));
    }

    @Test
    public void allLightsMarkTheScenesLights() {
        // For scene 5 every light is marked selected; for a new scene none is.
        assertFalse(value("getAllLights", "isNew", false, "sceneId", 5).contains("\"selected\":false"));
        assertFalse(value("getAllLights", "isNew", true).contains("\"selected\":true"));
    }

    @Test
    public void sceneNameRepeat() {
        // The name is trimmed before comparing, so " Evening " counts as a repeat.
        assertEquals(true, call("check_scene_repeat", "scence_name", " Evening ").value);
        assertEquals(false, call("check_scene_repeat", "scence_name", "Morning").value);
    }

    @Test
    public void editDeletesTheSceneFromADroppedLight() {
        call("saveScence", "scence_id", 5, "devices", List.of(Map.of("meshAddress", 2)), "themeName", "Late", "themeImage", "moon");
        // Saving scene 5 again without light 4 sends one delete, to 4, and leaves only 2 in the
        // scene's states.
        assertEquals(4, sent(SceneDeleteMessage.class).get(0).getDestinationAddress());
        assertEquals(1, sent(SceneDeleteMessage.class).size());
        assertEquals(List.of(2), app.getMeshNetwork().getScene(5).states);
    }

    @Test
    public void callSceneRecallsAndIsRemembered() {
        // The result is -1 before any scene has been recalled.
        assertEquals(-1, call("getLastSceneId").value);
        // Recall returns 1 and goes to all nodes (0xFFFF); an unknown scene returns -1, and a
        // scene with no lights returns 0.
        assertEquals(1, call("callScence", "scence_id", 5).value);
        assertEquals(5, sent(SceneRecallMessage.class).get(0).getSceneId());
        assertEquals(0xFFFF, sent(SceneRecallMessage.class).get(0).getDestinationAddress());
        assertEquals(5, call("getLastSceneId").value);
        assertEquals(-1, call("callScence", "scence_id", 9).value);
        call("saveScence", "scence_id", 6, "devices", List.of(), "themeName", "Empty", "themeImage", "sun");
        assertEquals(0, call("callScence", "scence_id", 6).value);
    }

    @Test
    public void deleteSceneForgetsItAsTheLastScene() {
        call("callScence", "scence_id", 5);
        call("delScence", "scence_id", 5);
        // Deleting sends one delete per light in the scene, leaves getScenes with code 0 and
        // clears the last scene id.
        assertEquals(2, sent(SceneDeleteMessage.class).size());
        assertEquals(0, ((Map<?, ?>) call("getScenes").value).get("code"));
        assertEquals(-1, call("getLastSceneId").value);
    }

    @Test
    public void scenesSurviveARestart() {
        // Calling onCreate again restarts the application, and the scene must come back from
        // storage.
        app.onCreate();
        assertTrue(value("getScenes").contains("\"name\":\"Evening\""));
        assertEquals(true, call("check_scene_repeat", "scence_name", "Evening").value);
    }
}
