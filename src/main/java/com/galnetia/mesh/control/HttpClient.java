/*
 * Sends network JSON to the share server and fetches it back by UUID, both as asynchronous OkHttp
 * calls on one shared client. Each result arrives in the caller's Callback on an OkHttp thread,
 * not on the main thread.
 */
package com.galnetia.mesh.control;

import com.galnetia.mesh.model.AppConfig;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Talks to the share server set in AppConfig: uploads a network for a while, downloads one by UUID. */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void upload(String json, int seconds, Callback callback) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        // The seconds value goes into the query string, e.g. 300 gives "/upload?seconds=300".
        client.newCall(new Request.Builder().url(AppConfig.shareServerUrl + "/upload?seconds=" + seconds)
                .post(body).build()).enqueue(callback);
    }

    public void download(String uuid, Callback callback) {
        client.newCall(new Request.Builder().url(AppConfig.shareServerUrl + "/download?uuid=" + uuid).build())
                .enqueue(callback);
    }
}
