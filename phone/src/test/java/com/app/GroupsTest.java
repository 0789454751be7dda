/*
 * Exercises the home screen's group list against the stub server. The first test creates, renames
 * and deletes a group through the views and dialogs, and checks each step both on screen and by
 * querying the server directly with post. The second test seeds a group through post and opens the
 * write screen from that group's row. It then sends a message with an importance and a picked
 * image, and reads the stored message back from the server. Each test signs in its own account
 * through open, so the server state comes only from that test's posts and clicks.
 */
package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.Fragment.HomeFragment;
import com.app.Fragment.MessageFragment;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestSupport {

    /**
     * Reads a TextView's text as a String, so that counters such as the group total can be
     * compared to literals and polled inside waitUntil.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void createsRenamesAndDeletesGroups() throws Exception {
        MainActivity main = open("gina");
        // A new account starts with no groups: the counter reads 0 and the group card stays hidden
        // until a group exists.
        assertEquals("0", text(main, R.id.titlenombreGroups));
        assertEquals(View.GONE, main.findViewById(R.id.Card_Groupe).getVisibility());

        // An empty name is refused with a toast before any request is made, so this assertion
        // needs no wait.
        main.findViewById(R.id.envoieGroupeButton).performClick();
        assertEquals(main.getString(R.string.NonGroupe), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.groupeEditText)).setText("Famille");
        main.findViewById(R.id.envoieGroupeButton).performClick();
        // The create request is answered off the main thread, so the counter is polled until it
        // turns to 1.
        waitUntil(() -> "1".equals(text(main, R.id.titlenombreGroups)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Card_Groupe).getVisibility());

        // A name the owner already has is refused by the server.
        ((EditText) main.findViewById(R.id.groupeEditText)).setText("Famille");
        main.findViewById(R.id.envoieGroupeButton).performClick();
        waitForToast("Le groupe Famille existe déjà");

        RecyclerView list = main.findViewById(R.id.recyclerViewGroups);
        // row measures and lays out the list first; without that, the view holder at position 0
        // would not exist yet.
        row(list, 0).findViewById(R.id.btnModifGroupe).performClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextTvName)).setText("Cousins");
        rename.findViewById(R.id.button_tv).performClick();
        waitForToast("Nom enregistré");
        assertEquals("Groupe: Cousins", ((TextView) row(list, 0).findViewById(R.id.groupName)).getText().toString());
        // Queries the server itself: the second entry of the group's information array holds its
        // name, which shows that the rename reached storage and not only the row.
        assertEquals("Cousins", post("tag", "MyGroupe", "uid", "u-gina").getJSONArray("information").getString(1));
        // The invitation screen offers the groups as they are now.
        menu(main, R.id.nav_invite);
        assertEquals("Cousins", ((Spinner) main.findViewById(R.id.spinnerGroupe)).getSelectedItem());

        // Going home brings a new list view, so this view is looked up again and polled for an
        // adapter before its row is used.
        menu(main, R.id.nav_home);
        RecyclerView reloaded = main.findViewById(R.id.recyclerViewGroups);
        waitUntil(() -> reloaded.getAdapter() != null);
        row(reloaded, 0).findViewById(R.id.btnDeleteGroupe).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the delete; the answer's toast starts with "Message :", and
        // only once that toast has appeared is the list expected to be empty.
        waitForToast("Message :");
        assertEquals(0, reloaded.getAdapter().getItemCount());
        // The first entry of nb_groupe is the server's count of this account's groups, which is
        // expected back at 0.
        assertEquals("0", post("tag", "MyGroupe", "uid", "u-gina").getJSONArray("nb_groupe").getString(0));
        menu(main, R.id.nav_invite);
        // With no group left, the invitation screen hides its group spinner.
        assertEquals(View.GONE, main.findViewById(R.id.spinnerGroupe).getVisibility());
    }

    @Test
    public void writesToAGroupWithAnImportanceAndAPickedImage() throws Exception {
        // The group is created on the server before sign-in, so the home list already shows it as
        // row 0.
        post("tag", "SendNewgroupe", "uid", "u-hugo", "groupe", "Club");
        MainActivity main = open("hugo");
        row(main.findViewById(R.id.recyclerViewGroups), 0).findViewById(R.id.btnWriteGroupe).performClick();
        idle();
        MessageFragment write = (MessageFragment) screen(main);
        // The write screen opened from one's own group receives status maitre as an argument.
        assertEquals("maitre", write.getArguments().getString("status"));

        main.findViewById(R.id.btnSendMessage).performClick();
        assertEquals(main.getString(R.string.NoChamps), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.editMessage)).setText("Réunion ce soir");
        Spinner importance = main.findViewById(R.id.spinnerStatus);
        // The importance spinner offers three choices; index 2 selects the last one.
        assertEquals(3, importance.getCount());
        importance.setSelection(2);
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7};
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The picked URI is made readable with these bytes, and the activity result is then
        // delivered as if the picker had returned that URI, which makes the preview visible.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        main.findViewById(R.id.btnAddPhoto).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagePreview).getVisibility());

        main.findViewById(R.id.btnSendMessage).performClick();
        waitForToast("Message envoyé au groupe Club");
        // The test expects the home screen once two seconds have passed after the send toast.
        later(2_000);
        assertTrue(screen(main) instanceof HomeFragment);

        // Item_Msg order: id, sender, text, date, image URL, pending readers, group.
        JSONArray sent = post("tag", "ListeMessages", "uid", "u-hugo").getJSONArray("information");
        assertEquals("Hugo Test", sent.getString(1));
        assertEquals("Réunion ce soir", sent.getString(2));
        assertEquals("Club", sent.getString(6));
        // The image is stored under img_messages on the API server, and fetching its URL returns
        // exactly the picked bytes.
        assertTrue(sent.getString(4).startsWith(System.getProperty("api.server.url") + "img_messages/"));
        assertArrayEquals(image, new URL(sent.getString(4)).openStream().readAllBytes());
    }
}
