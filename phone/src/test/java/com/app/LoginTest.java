/*
 * Drives the Login activity through its checks in order: empty email, empty password, a password
 * that belongs to another account, and then the right one. After the right password, MainActivity
 * starts and Login finishes. The test then builds MainActivity from the started intent and logs
 * out through the drawer, expecting no signed-in user and a new start of Login.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.Myglobal.myGlobalVariables;
import com.app.demarrage.Login;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void signsInRefusingEmptyFieldsAndWrongPasswordsThenLogsOut() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        EditText email = login.findViewById(R.id.loginEmailEditText);
        EditText password = login.findViewById(R.id.loginPasswordEditText);

        // The empty fields are checked locally, one at a time, so each toast can be read without
        // waiting.
        login.findViewById(R.id.mLoginBtn).performClick();
        assertEquals(login.getString(R.string.NoEmail), ShadowToast.getTextOfLatestToast());
        email.setText("alice@example.org");
        login.findViewById(R.id.mLoginBtn).performClick();
        assertEquals(login.getString(R.string.NoPassword), ShadowToast.getTextOfLatestToast());

        // Another account's password fails sign-in: a toast beginning with "Connexion impossible"
        // appears and no activity is started.
        password.setText("bob-pw");
        login.findViewById(R.id.mLoginBtn).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connexion impossible"));
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("alice-pw");
        login.findViewById(R.id.mLoginBtn).performClick();
        idle();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Building MainActivity from the started intent sets the global user id to the uid of the
        // signed-in account.
        assertEquals("u-alice", myGlobalVariables.getInstance().getUserId());
        menu(main, R.id.nav_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
