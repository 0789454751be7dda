/*
 * Covers MainActivity's own behaviour around its fragments: the drawer header's profile and avatar
 * upload, the periodic refresh of the invitation badge, the reset action, back-press handling with
 * its timed return home across the life cycle, and the about screen. Delays are stepped with
 * later(ms). Thread.sleep is used only where the gap between back presses must really elapse.
 */
package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.Fragment.AboutFragment;
import com.app.Fragment.CgvFragment;
import com.app.Fragment.HomeFragment;
import com.app.Fragment.MyTvFragment;
import com.app.Myglobal.myGlobalVariables;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void drawerHeaderShowsTheProfileAndAPickedAvatarIsUploadedAndStored() throws Exception {
        MainActivity main = open("bob");
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header shows the signed-in account's display name and email as soon as open returns.
        assertEquals("Bob Test", ((TextView) header.findViewById(R.id.nav_name)).getText().toString());
        assertEquals("bob@example.org", ((TextView) header.findViewById(R.id.nav_email)).getText().toString());

        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        // Tapping the avatar starts an ACTION_PICK intent; its result is fed back with the URI
        // whose content was registered above.
        header.findViewById(R.id.nav_avatar).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        waitForToast("Avatar enregistré : ");
        // The toast ends with the uploaded file's URL, which is cut out after the fixed prefix.
        // That URL is then checked against its server folder, the global avatar value, the users
        // document in Firestore, and the uploaded bytes.
        String url = ShadowToast.getTextOfLatestToast().substring("Avatar enregistré : ".length());
        assertTrue(url, url.startsWith(System.getProperty("api.server.url") + "img_avatar_users/"));
        assertEquals(url, myGlobalVariables.getInstance().getAvatar());
        // The Firestore read completes through a listener, so its value is caught in a one-element
        // array and read after idle runs the pending callbacks.
        String[] stored = new String[1];
        FirebaseFirestore.getInstance().collection("users").document("u-bob").get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot.getString("avatar"));
        idle();
        assertEquals(url, stored[0]);
        assertArrayEquals(image, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void invitationsBadgeIsRefreshedEveryTenSeconds() throws Exception {
        post("tag", "Register", "uid", "u-carol", "nom", "Carol", "email", "carol@example.org");
        post("tag", "SendNewgroupe", "uid", "u-dave", "groupe", "Voisins");
        MainActivity main = open("carol");
        MenuItem invitations = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_invitation);
        // The invitation is posted after MainActivity is already open, so only a refresh can bring
        // it onto the badge.
        post("tag", "Send_inviteUsers", "uid", "u-dave", "groupName", "Voisins", "email", "carol@example.org");
        // At nine seconds no refresh has run yet, so the menu item has no action view. One more
        // second reaches ten, and the badge then shows 1.
        later(9_000);
        assertNull(invitations.getActionView());

        later(1_000);
        waitUntil(() -> invitations.getActionView() != null);
        TextView badge = invitations.getActionView().findViewById(R.id.badge);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void resetAfterConfirmingReleasesTheTvsThenShowsMyTvs() throws Exception {
        // The account starts with one registered TV, which the reset must release.
        post("tag", "TvRegistration", "uid", "u-erin", "tvId", "tv-erin", "version", "1.0", "email", "erin@example.org");
        MainActivity main = open("erin");
        menu(main, R.id.nav_renit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog shows the progress bar while the reset runs.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());

        // Each poll advances 100 ms, so the reset's delayed steps keep running until the MyTv
        // screen is shown.
        waitUntil(() -> {
            later(100);
            return screen(main) instanceof MyTvFragment;
        });
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        waitForToast(main.getString(R.string.NoTv));
        // The first entry of longeur is the server's count of this account's TVs, which is 0 after
        // the reset.
        assertEquals("0", post("tag", "MyloadTelevison", "uid", "u-erin").getJSONArray("longeur").getString(0));
    }

    @Test
    public void backGoesHomeAfterTwoSecondsAndThreePressesOnHomeClose() throws Exception {
        MainActivity main = open("frank");
        menu(main, R.id.nav_cgv);
        assertTrue(screen(main) instanceof CgvFragment);

        // One back press from a screen other than home returns home after two seconds: the screen
        // is still Cgv at 1.9 s and Home at 2.1 s.
        main.getOnBackPressedDispatcher().onBackPressed();
        later(1_900);
        assertTrue(screen(main) instanceof CgvFragment);
        later(200);
        assertTrue(screen(main) instanceof HomeFragment);

        // Leaving the other screen was the first press; presses closer than 400 ms are ignored.
        Thread.sleep(450);
        // After the sleep, this press counts as the second one. The next press comes at once and
        // is ignored, so the toast still asks for one more.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Encore 1 pour quitter", ShadowToast.getTextOfLatestToast());
        Thread.sleep(450);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aReturnHomeStillDueWhenTheAppIsLeftOrClosedAndTheBadgeRefreshEndWithIt() throws Exception {
        MainActivity main = open("frank");
        menu(main, R.id.nav_cgv);
        main.getOnBackPressedDispatcher().onBackPressed();
        // Stopping the activity before the two seconds are up does not cancel the return home, and
        // after a restart the home screen is shown.
        controller.pause().stop();
        later(2_000);
        controller.start().resume();
        idle();
        assertTrue(screen(main) instanceof HomeFragment);

        menu(main, R.id.nav_cgv);
        Thread.sleep(450);
        main.getOnBackPressedDispatcher().onBackPressed();
        // This time the activity is destroyed while the return is pending. Ten seconds later the
        // main looper has no scheduled task left, so neither the return nor the badge refresh
        // keeps running.
        controller.pause().stop().destroy();
        later(10_000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        MainActivity main = open("frank");
        menu(main, R.id.nav_about);
        assertTrue(screen(main) instanceof AboutFragment);
        // The version line combines the version name and the version code, here 1.0 and 1.
        assertEquals("• Version APP Alsavik : 1.0 (1)", ((TextView) main.findViewById(R.id.version)).getText().toString());
    }
}
