/*
 * Builds a form body from the map, enqueues a POST on a shared OkHttp client, and posts the
 * outcome back through a main-looper Handler, so listeners may touch views directly.
 */
package com.app.librairy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a string map as a form to a script URL off the main thread, and hands the answer, one JSON
 * object, to the listener on the main thread. A call that fails hands on null.
 */
public class JSONParser {

    public interface Listener {
        void onResponse(JSONObject json);
    }

    /**
     * A single static client serves every JSONParser, so all requests share one connection pool
     * and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getJSONFromUrl(String url, Map<String, String> params, Listener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("JSONParser", "Erreur requête " + url, e);
                mainHandler.post(() -> listener.onResponse(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The HTTP status is not consulted: an error response whose body is a JSON object
                // still reaches the listener.
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body().string());
                } catch (IOException | JSONException e) {
                    Log.e("JSONParser", "Réponse illisible de " + url, e);
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // fails.
                    response.close();
                }
                // A final copy is needed because the lambda cannot capture json, which is
                // reassigned above.
                JSONObject result = json;
                mainHandler.post(() -> listener.onResponse(result));
            }
        });
    }
}
