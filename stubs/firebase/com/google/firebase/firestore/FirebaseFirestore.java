// Stand-in for Cloud Firestore, which no registry serves: the members the phone app calls. The
// documents come from the "firestore" object of the JSON file named by the setting
// firebase.stub.data ({"firestore": {"users": {"<uid>": {"lastName": "...", ...}}}}) and are kept
// in memory: an update is seen by every later get.
package com.google.firebase.firestore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final JSONObject collections;

    private FirebaseFirestore(JSONObject collections) {
        this.collections = collections;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            JSONObject collections = new JSONObject();
            try {
                collections = new JSONObject(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("firebase.stub.data"))), "UTF-8")).getJSONObject("firestore");
            } catch (IOException | JSONException | RuntimeException e) {
                System.err.println("Firestore stand-in: no documents loaded: " + e);
            }
            instance = new FirebaseFirestore(collections);
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
