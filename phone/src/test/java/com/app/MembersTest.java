/*
 * Runs the membership flows from both sides against the stub server: the owner invites by email
 * and removes a member, and an invited account writes to the group and then leaves it. Groups,
 * registrations and invitations are set up through post before open signs the account in. Each
 * test therefore starts with exactly the server state it needs.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.Fragment.MessageFragment;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting into a group, its members as the owner sees them, and the invitation as the invitee sees it. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends AppTestSupport {

    @Test
    public void invitesByEmailRefusingEmptyFieldsAndOneself() throws Exception {
        post("tag", "SendNewgroupe", "uid", "u-ines", "groupe", "Amis");
        MainActivity main = open("ines");
        menu(main, R.id.nav_invite);
        // The spinner is filled from the owner's groups, so the single group seeded through post
        // is the one selected.
        assertEquals("Amis", ((Spinner) main.findViewById(R.id.spinnerGroupe)).getSelectedItem());
        EditText email = main.findViewById(R.id.emailEditText);

        // With an empty email, and then with the account's own address, the invite is refused
        // locally by toast without any wait.
        main.findViewById(R.id.inviteButton).performClick();
        assertEquals(main.getString(R.string.NoChamps), ShadowToast.getTextOfLatestToast());
        email.setText("ines@example.org");
        main.findViewById(R.id.inviteButton).performClick();
        assertEquals(main.getString(R.string.No_invite_Me), ShadowToast.getTextOfLatestToast());

        // The invite screen is opened again, and its email field is looked up again from the
        // reopened screen before it is filled.
        menu(main, R.id.nav_invite);
        email = main.findViewById(R.id.emailEditText);
        email.setText("jules@example.org");
        main.findViewById(R.id.inviteButton).performClick();
        waitForToast("Invitation envoyée à jules@example.org");
        // Refusals come as a plain string.
        main.findViewById(R.id.inviteButton).performClick();
        // Sending the same invitation a second time gets the server's refusal shown as the toast.
        waitForToast("jules@example.org est déjà invité");
    }

    @Test
    public void ownerSeesMembersAndRemovesOneAfterConfirming() throws Exception {
        post("tag", "SendNewgroupe", "uid", "u-kim", "groupe", "Sport");
        // The invited address belongs to no registered account, yet it appears as a member row for
        // the owner.
        post("tag", "Send_inviteUsers", "uid", "u-kim", "groupName", "Sport", "email", "leo@example.org");
        MainActivity main = open("kim");
        menu(main, R.id.nav_participation);
        RecyclerView list = main.findViewById(R.id.recyclerMembre);
        waitUntil(() -> list.getAdapter() != null);
        View member = row(list, 0);
        assertEquals("leo@example.org", ((TextView) member.findViewById(R.id.email_membre)).getText().toString());
        assertEquals("Sport", ((TextView) member.findViewById(R.id.groupe_membre)).getText().toString());

        // Removing a member asks for confirmation; the positive button sends the request, and the
        // answer's toast begins with "Message :".
        member.findViewById(R.id.btnDeleteMembres).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Message :");
        assertEquals(0, list.getAdapter().getItemCount());
        // The server's member count for the owner drops to 0.
        assertEquals("0", post("tag", "MyloadMembre", "uid", "u-kim").getJSONArray("longeur").getString(0));
    }

    @Test
    public void inviteeWritesToTheGroupThenLeavesIt() throws Exception {
        // The invitee is registered first. The first information entry of MyInvitation is the id
        // that the write screen later receives as groupId, and it is read before the app is
        // opened.
        post("tag", "Register", "uid", "u-mia", "nom", "Mia", "email", "mia@example.org");
        post("tag", "SendNewgroupe", "uid", "u-noah", "groupe", "Chorale");
        post("tag", "Send_inviteUsers", "uid", "u-noah", "groupName", "Chorale", "email", "mia@example.org");
        String invitation = post("tag", "MyInvitation", "uid", "u-mia").getJSONArray("information").getString(0);
        MainActivity main = open("mia");
        menu(main, R.id.nav_invitation);
        RecyclerView list = main.findViewById(R.id.recyclerInvite);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Groupe: Chorale", ((TextView) row(list, 0).findViewById(R.id.inviteGroupName)).getText().toString());

        row(list, 0).findViewById(R.id.btnWrite).performClick();
        idle();
        MessageFragment write = (MessageFragment) screen(main);
        // Writing from an invitation opens the write screen with status invite and the
        // invitation's group id, where the owner's own group gives maitre.
        assertEquals("invite", write.getArguments().getString("status"));
        assertEquals(invitation, write.getArguments().getString("groupId"));
        ((EditText) main.findViewById(R.id.editMessage)).setText("Je serai là");
        main.findViewById(R.id.btnSendMessage).performClick();
        waitForToast("Message envoyé au groupe Chorale");

        menu(main, R.id.nav_invitation);
        RecyclerView again = main.findViewById(R.id.recyclerInvite);
        waitUntil(() -> again.getAdapter() != null);
        // Leaving the group needs no confirmation here: the click alone sends the request, and the
        // toast names the group that was left.
        row(again, 0).findViewById(R.id.btnDeleteInvitation).performClick();
        waitForToast("Message :");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Vous avez quitté le groupe Chorale"));
        assertEquals("0", post("tag", "MyInvitation", "uid", "u-mia").getJSONArray("longeur").getString(0));
    }
}
