// Stand-in for Firebase Authentication, which no registry serves: the members the phone app calls.
// The accounts (uid, email, password) come from the JSON file named by the setting
// firebase.stub.data: {"accounts": [{"uid": "...", "email": "...", "password": "..."}], ...}.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Succeeds only when email and password match one account of the data file. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            JSONArray accounts = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("firebase.stub.data"))), "UTF-8")).getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("email").equals(email) && account.getString("password").equals(password)) {
                    currentUser = new FirebaseUser(account.getString("uid"));
                    return Tasks.forResult(new AuthResult() { });
                }
            }
            return Tasks.forException(new Exception("Email ou mot de passe incorrect"));
        } catch (IOException | JSONException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
