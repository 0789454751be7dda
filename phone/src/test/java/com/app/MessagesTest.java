/*
 * Checks the sent-messages screen and the group detail it leads to, with groups and messages
 * seeded through post before sign-in. One test lists messages, deletes one and opens a group's
 * detail. Another shows that server answers arriving after the user has navigated away leave the
 * current screen in place. The last covers an account with no group, which gets a toast and is
 * sent home.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.Fragment.CgvFragment;
import com.app.Fragment.Detail_message_groupe;
import com.app.Fragment.HomeFragment;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sent messages: the list, one group's messages, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    @Test
    public void listsSentMessagesOpensTheirGroupAndDeletesOne() throws Exception {
        post("tag", "SendNewgroupe", "uid", "u-olga", "groupe", "Quartier");
        // The group's id is the first entry of MyGroupe's information array, and both messages are
        // posted to that id with status maitre.
        String group = post("tag", "MyGroupe", "uid", "u-olga").getJSONArray("information").getString(0);
        for (String text : new String[]{"Fête samedi", "Apportez un plat"}) {
            post("tag", "SendMessage", "uid", "u-olga", "nom", "Olga", "groupId", group, "status", "maitre",
                    "message", text, "selectedStatut", "info", "groupName", "Quartier");
        }
        MainActivity main = open("olga");
        menu(main, R.id.nav_liste_message);
        RecyclerView list = main.findViewById(R.id.recyclerMessages);
        waitUntil(() -> list.getAdapter() != null);
        // Both seeded messages are listed, and row 0 is the one sent first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fête samedi", ((TextView) row(list, 0).findViewById(R.id.tvMessage)).getText().toString());

        // Deleting the second row leaves only the first message.
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        waitForToast(main.getString(R.string.Deletemessage));
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping a row's group opens that group's messages. The list there is polled until it
        // holds the one remaining message, and the row shows its sender by name.
        row(list, 0).findViewById(R.id.tvGroupe).performClick();
        idle();
        assertTrue(screen(main) instanceof Detail_message_groupe);
        RecyclerView messages = main.findViewById(R.id.recyclerMessages);
        waitUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Fête samedi", ((TextView) row(messages, 0).findViewById(R.id.txtContent)).getText().toString());
        assertEquals("Message envoyé par : Olga", ((TextView) row(messages, 0).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void answersThatArriveAfterTheScreenWasLeftAreDropped() throws Exception {
        post("tag", "SendNewgroupe", "uid", "u-quinn", "groupe", "Jardin");
        String group = post("tag", "MyGroupe", "uid", "u-quinn").getJSONArray("information").getString(0);
        post("tag", "SendMessage", "uid", "u-quinn", "nom", "Quinn", "groupId", group, "status", "maitre",
                "message", "Arrosage", "selectedStatut", "info", "groupName", "Jardin");
        MainActivity main = open("quinn");
        NavigationView nav = main.findViewById(R.id.nav_view);
        menu(main, R.id.nav_liste_message);
        RecyclerView list = main.findViewById(R.id.recyclerMessages);
        waitUntil(() -> list.getAdapter() != null);
        // Each answer is posted behind the change of screen.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        // The delete is clicked and the screen is changed before idle, so the answer to the delete
        // arrives while another screen is shown.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cgv));
        Thread.sleep(1_000);
        idle();

        // No message is left, and the list's answer comes once the user has moved on.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_liste_message));
        // The list screen is left before its answer is handled. After a second and another idle,
        // Cgv must still be on screen, so the late answer changed nothing.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cgv));
        idle();
        Thread.sleep(1_000);
        idle();
        assertTrue(screen(main) instanceof CgvFragment);
    }

    @Test
    public void someoneInNoGroupIsToldSoAndSentHome() throws Exception {
        MainActivity main = open("paul");
        menu(main, R.id.nav_liste_message);
        // With no group, the list screen shows this toast, and the test expects home two seconds
        // later.
        waitForToast(main.getString(R.string.NoGroupeMessage));
        later(2_000);
        assertTrue(screen(main) instanceof HomeFragment);
    }
}
