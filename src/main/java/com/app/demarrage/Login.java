/*
 * Checks that both fields are non-empty, then signs in through FirebaseAuth. On success it opens
 * MainActivity and finishes, so Back does not return to the sign-in form. A failed sign-in stays
 * on the form and shows a toast quoting the exception's message.
 */
package com.app.demarrage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The phone app's launcher: signs in with email and password through FirebaseAuth, then opens
 * MainActivity, which needs a signed-in user.
 */
public class Login extends AppCompatActivity {

    EditText loginEmailEditText, loginPasswordEditText;
    Button mLoginBtn;
    FirebaseAuth fAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        loginEmailEditText = findViewById(R.id.loginEmailEditText);
        loginPasswordEditText = findViewById(R.id.loginPasswordEditText);
        mLoginBtn = findViewById(R.id.mLoginBtn);
        // FirebaseAuth.getInstance returns the default app's shared instance, so the sign-in state
        // it keeps outlives this activity.
        fAuth = FirebaseAuth.getInstance();

        mLoginBtn.setOnClickListener(v -> {
            String email = loginEmailEditText.getText().toString().trim();
            // Only the email is trimmed; spaces around the password count as part of it.
            String password = loginPasswordEditText.getText().toString();

            if (email.isEmpty()) {
                Toast.makeText(Login.this, getString(R.string.NoEmail), Toast.LENGTH_SHORT).show();
                return;
            }
            if (password.isEmpty()) {
                Toast.makeText(Login.this, getString(R.string.NoPassword), Toast.LENGTH_SHORT).show();
                return;
            }

            // The listeners run once the asynchronous sign-in completes, and each tap starts a new
            // attempt, even while one is pending.
            fAuth.signInWithEmailAndPassword(email, password)
                    .addOnSuccessListener(authResult -> {
                        startActivity(new Intent(Login.this, MainActivity.class));
                        finish();
                    })
                    .addOnFailureListener(e ->
                            Toast.makeText(Login.this, "Connexion impossible : " + e.getMessage(), Toast.LENGTH_SHORT).show());
        });
    }
}
