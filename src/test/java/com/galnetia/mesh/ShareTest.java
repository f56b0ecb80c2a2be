/*
 * Tests sharing the mesh network through a share server running locally on an OS-chosen port. Each
 * test starts a fresh server, points the static AppConfig.shareServerUrl at it, and drives the app
 * through method-channel calls. Replies and events arrive asynchronously, so the tests poll for
 * them. get_qr_data uploads the current network and replies with a UUID. load_scan_code with that
 * UUID downloads and imports the network, then reports isOK and message in an
 * event_type_load_qrcode_result event.
 */
package com.galnetia.mesh;

import static org.junit.Assert.*;

import com.galnetia.mesh.model.AppConfig;
import com.galnetia.mesh.model.MeshNetwork;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import shareserver.ShareServer;

/** Sharing the network through the share server stand-in on 127.0.0.1. */
public class ShareTest extends MeshRun {
    /**
     * A new server for every test, created before it and stopped after it, so uploads from one
     * test are never seen by another.
     */
    private ShareServer server;

    @Before
    public void server() throws Exception {
        // Port 0 leaves the choice of port to the OS, so the real address is only known from
        // url(). The static AppConfig URL is overwritten before each test, because any call that
        // uploads or loads reads it.
        server = new ShareServer(0);
        AppConfig.shareServerUrl = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Checks first and sleeps only while not done, so a finished condition returns at once. It
     * gives up after 250 rounds of 20 ms, about 5 s, without failing; the caller's following
     * assertion is what reports a timeout.
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.get(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /**
     * If no result event comes within the wait, this returns null and the caller's get fails.
     */
    private Map<String, Object> loadResult(String uuid) throws InterruptedException {
        call("load_scan_code", "uuidString", uuid);
        await(() -> event("event_type_load_qrcode_result") != null);
        return event("event_type_load_qrcode_result");
    }

    /**
     * Posts the body straight to the server, bypassing the app, so a test can share data that is
     * not a network. The regex keeps only the value of the "data" field. For example,
     * {"ok":true,"data":"ab-12"} gives ab-12. If the answer has no such field, replaceAll leaves
     * it unchanged.
     */
    private String upload(String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.url() + "/upload?seconds=60"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return answer.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void sharedNetworkReplacesAFreshAppsNetwork() throws Exception {
        // The final assertions expect node 2's subscriptions to be exactly [0xC000], so this
        // subscription must survive the round trip.
        addNode(2, 201, 1, LIGHT, 0xC000);
        // A saved scene makes the shared data carry more than nodes; scene 5 is checked by name
        // after the import.
        call("saveScence", "scence_id", 5, "devices", List.of(Map.of("meshAddress", 2)), "themeName", "Evening", "themeImage", "moon");
        // The original key is what tells the imported network apart from the fresh one created
        // below.
        String key = app.getMeshNetwork().networkKey;
        BinaryMessenger.Reply reply = call("get_qr_data");
        await(() -> reply.replied);
        String uuid = (String) reply.value;
        // Throws IllegalArgumentException, failing the test, when the reply is not a UUID.
        UUID.fromString(uuid);

        // Deleting the saved network before onCreate makes the app start with a new one. The
        // inequality check below proves that a matching key afterwards comes from the import, not
        // from leftovers.
        assertTrue(new File(app.getFilesDir(), "mesh_network.json").delete());
        app.onCreate();
        assertNotEquals(key, app.getMeshNetwork().networkKey);
        assertEquals(true, loadResult(uuid).get("isOK"));
        // Both the network saved on disk and the one in memory must hold the shared key.
        MeshNetwork saved = MeshNetwork.load(app);
        assertEquals(key, saved.networkKey);
        assertEquals(List.of(0xC000), saved.getDevice(2).subscriptions);
        assertEquals("Evening", saved.getScene(5).name);
        assertEquals(key, app.getMeshNetwork().networkKey);
    }

    @Test
    public void aFailedUploadStillReplies() throws Exception {
        // With the server stopped, the upload fails. The reply must still arrive, as an empty
        // string, so the caller is not left waiting.
        server.stop();
        BinaryMessenger.Reply reply = call("get_qr_data");
        await(() -> reply.replied);
        assertEquals("", reply.value);
    }

    @Test
    public void unknownUuidGivesTheServersMessage() throws Exception {
        // A random UUID was never uploaded, so the server's own message is passed through,
        // beginning with "no data for".
        Map<String, Object> result = loadResult(UUID.randomUUID().toString());
        assertEquals(false, result.get("isOK"));
        assertTrue((String) result.get("message"), ((String) result.get("message")).startsWith("no data for"));
    }

    @Test
    public void aBodyThatIsNoNetworkFailsTheImport() throws Exception {
        // JSON that the server stores and returns but that is not a network must reach the import
        // step and fail there with "import failed".
        Map<String, Object> result = loadResult(upload("{\"nodes\":[]}"));
        assertEquals("import failed", result.get("message"));
        assertEquals(false, result.get("isOK"));
    }

    @Test
    public void aStringThatIsNoUuidDoesNothing() throws Exception {
        // A malformed UUID gets neither a reply nor a result event. The test can only show that
        // nothing arrives within this 200 ms window.
        BinaryMessenger.Reply reply = call("load_scan_code", "uuidString", "not-a-uuid");
        Thread.sleep(200);
        idle(0);
        assertFalse(reply.replied);
        assertNull(event("event_type_load_qrcode_result"));
    }
}
