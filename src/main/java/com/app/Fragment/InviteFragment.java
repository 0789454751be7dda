/*
 * Lets the signed-in user invite another person by email into one of their own groups.
 * onCreateView reads the user id and group names from the myGlobalVariables singleton. With no
 * groups it hides the form, shows NoGroupe and returns home; otherwise loadspinner fills the
 * spinner, whose listener keeps selectedGroup in step with the choice. The invite button checks
 * both inputs and passes them to sendinvitation. That method refuses the user's own address before
 * calling Send_inviteUsers and shows the server's reply.
 */
package com.app.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.Myglobal.myGlobalVariables;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.json.JSONArray;

public class InviteFragment extends Fragment {

    TextInputLayout emailLayout;
    EditText emailEditText, groupeEditText;
    Spinner spinnerGroups;
    Button inviteButton;
    /**
     * The list comes from the singleton, and both the spinner adapter and the selection listener
     * index into it, so spinner positions and list positions line up.
     */
    List<String> groupNames;
    /**
     * selectedGroup is written only by the spinner listener and read only by the invite button
     * handler.
     */
    String userId,selectedGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation, container, false);

        emailEditText = view.findViewById(R.id.emailEditText);
        emailLayout = view.findViewById(R.id.emailLayout);
        groupeEditText = view.findViewById(R.id.groupeEditText);
        inviteButton = view.findViewById(R.id.inviteButton);
        spinnerGroups = view.findViewById(R.id.spinnerGroupe);

        userId=myGlobalVariables.getInstance().getUserId();
        groupNames = myGlobalVariables.getInstance().getGroupNames();

        // Null and empty lists are treated alike: the form is hidden, the screen leaves, and no
        // spinner adapter is built.
        if (groupNames == null || groupNames.isEmpty()) {
            emailLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
            spinnerGroups.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.NoGroupe), Toast.LENGTH_SHORT).show();
            ((MainActivity) requireActivity()).goHomeDelayed();
        } else {
            emailLayout.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            emailEditText.setVisibility(View.VISIBLE);
            spinnerGroups.setVisibility(View.VISIBLE);
            loadspinner(userId);
        }

        inviteButton.setOnClickListener(v -> {

            // The text is trimmed, so an address typed with surrounding spaces still passes the
            // empty check and the self-invite comparison.
            final String email = emailEditText.getText().toString().trim();

            // An empty group or an empty email stops here with the NoChamps toast, before any
            // request is made.
            if ((selectedGroup.isEmpty()) || email.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.NoChamps), Toast.LENGTH_SHORT).show();
                return;
            }
            sendinvitation(userId, selectedGroup, email);

        });

        return view;
    }

    private void loadspinner(String userId) {

        // Repeats the caller's guard, so the adapter is never built on a missing or empty list.
        if (groupNames == null || groupNames.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.NoGroupe), Toast.LENGTH_SHORT).show();
            return;
        }

        // Créer l’adaptateur pour le Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                groupNames
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGroups.setAdapter(adapter);

        // Gérer la sélection
        spinnerGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                 // Position i indexes groupNames directly because the adapter was built on that
                 // same list.
                 selectedGroup = groupNames.get(i);
                Log.e("Spinner", "Groupe choisi: " + selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                Toast.makeText(getContext(), getString(R.string.ChoiceGroupe), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void sendinvitation(String userId, String selectedGroup, String emails) {

        String email=myGlobalVariables.getInstance().getEmail();
        if (email.equals(emails)){
            Toast.makeText(getContext(), getString(R.string.No_invite_Me), Toast.LENGTH_SHORT).show();
            ((MainActivity) requireActivity()).goHomeDelayed();
            return;
        }

        UserFunctions userFunction = new UserFunctions();

        // Appel de la fonction avec callback
        userFunction.Send_inviteUsers(userId, selectedGroup, emails, result -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                // A reply without a "messages" key counts as a server error.
                if (result.has("messages")) {
                    Object messageObj = result.get("messages");

                    if (messageObj instanceof JSONArray) {
                        JSONArray messagesArray = (JSONArray) messageObj;
                        // An array reply shows only its first entry and then returns home. An
                        // empty array makes getString throw and ends in the Error_serveur toast.
                        String firstMessage = messagesArray.getString(0);
                        Toast.makeText(getContext(), firstMessage, Toast.LENGTH_SHORT).show();
                        ((MainActivity) requireActivity()).goHomeDelayed();
                    } else if (messageObj instanceof String) {
                        // A plain string reply is shown but the screen stays open; a "messages"
                        // value of any other type shows nothing.
                        String singleMessage = (String) messageObj;
                        Toast.makeText(getContext(), singleMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
