// Stand-in for a Cloud Firestore document (see FirebaseFirestore). Its tasks are complete, so the
// app's listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    private JSONObject document() {
        JSONObject documents = firestore.collections.optJSONObject(collection);
        return documents == null ? null : documents.optJSONObject(id);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            JSONObject document = document();
            try {
                return Tasks.forResult(new DocumentSnapshot(document == null ? null : new JSONObject(document.toString())));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            JSONObject document = document();
            if (document == null) {
                return Tasks.forException(new Exception("NOT_FOUND: " + collection + "/" + id));
            }
            try {
                // Firestore splits a dotted field into a nested path, but this stub stores it as
                // one flat key, and a null value drops the key.
                document.put(field, value);
                return Tasks.forResult(null);
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
    }
}
