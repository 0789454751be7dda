package com.app.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.Adapter.InviteAdapter;
import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Invite;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Lists the current user's pending invitations and lets each be opened as a conversation or
 * deleted.
 */
public class InvitationFragment extends Fragment {
    private RecyclerView recyclerView;
    private InviteAdapter adapter_invite;
    private String userId;
    private final ArrayList<Item_Invite> items_invite = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invit, container, false);
        userId = myGlobalVariables.getInstance().getUserId();
        recyclerView = view.findViewById(R.id.recyclerInvite);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadInvitation(userId);
        return view;
    }

    /**
     * The response has "longeur", whose first entry "0" means no invitations, and "information", a
     * flat array read three values per invitation: id, group, owner.
     */
    private void loadInvitation(String userId) {
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.MyInvitation(userId, jsonObject -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("information");
                JSONArray longeurArray = jsonObject.optJSONArray("longeur");

                // With no invitations, the screen shows a notice and returns home instead of
                // showing an empty list.
                if (longeurArray.getString(0).equals("0")) {
                    Toast.makeText(getActivity(), getString(R.string.NoMessage), Toast.LENGTH_SHORT).show();
                    ((MainActivity) requireActivity()).goHomeDelayed();
                    return;
                }

                // The list is cleared and refilled in place, so the instance given to the adapter
                // on first load is the one that keeps being updated.
                items_invite.clear();
                // The i + 2 bound keeps all three reads in range. With 7 values, records start at
                // 0 and 3, and the lone value at 6 is dropped.
                for (int i = 0; i + 2 < jsonArray.length(); i += 3) {
                    String id_invitation = jsonArray.optString(i, "");
                    String name_groupe = jsonArray.optString(i + 1, "");
                    String name_owner = jsonArray.optString(i + 2, "");

                    //  Vérification que les valeurs ne sont pas vides avant d'ajouter
                    if (!id_invitation.isEmpty() && !name_groupe.isEmpty() && !name_owner.isEmpty()) {
                        items_invite.add(new Item_Invite(id_invitation, name_groupe, name_owner));
                    }
                }

                // The adapter is built once; later loads only signal a change, and a view built
                // again gets it on its new list.
                if (adapter_invite == null) {
                    adapter_invite = new InviteAdapter(getContext(), items_invite,
                            (id_invitation, nameGroupe) -> WriteMessage(id_invitation, nameGroupe),
                            (id_invitation, nameGroupe) -> deleteInvite(id_invitation, nameGroupe));
                } else {
                    adapter_invite.notifyDataSetChanged();
                }
                recyclerView.setAdapter(adapter_invite);

            } catch (Exception e) {
                Log.e("INVIT", "Erreur JSON", e);
                Toast.makeText(getActivity(), "Erreur lors du chargement des invitations", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * After a non-null response the entry is dropped locally and the screen returns home.
     */
    private void deleteInvite(String id_invitation, String groupName) {
        UserFunctions userFunctions = new UserFunctions();

        // A null response leaves the list untouched and shows nothing.
        userFunctions.BanUserFromGroup(groupName, userId, id_invitation, response -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            if (response != null) {
                try {
                    Toast.makeText(getContext(), "Message :" + response, Toast.LENGTH_SHORT).show();

                    //  suppression de la liste interne
                    Iterator<Item_Invite> iterator = items_invite.iterator();
                    while (iterator.hasNext()) {
                        Item_Invite item = iterator.next();
                        // Only the first entry with this id is removed.
                        if (item.getid_invitation().equals(id_invitation)) {
                            iterator.remove();
                            break;
                        }
                    }

                    //  Rafraîchir la liste
                    adapter_invite.notifyDataSetChanged();
                    ((MainActivity) requireActivity()).goHomeDelayed();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Erreur lors du parsing JSON", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The invitation id is sent on under "groupId", and "status" is set to "invite" for this entry
     * point.
     */
    private void WriteMessage(String id_invitation, String groupName) {

        MessageFragment messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id_invitation);
        bundle.putString("groupName", groupName);
        bundle.putString("status","invite");
        messageFragment.setArguments(bundle);

        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, messageFragment)
                .addToBackStack(null) // permet de revenir en arrière
                .commit();

        Toast.makeText(getActivity(), "Écrire → ID: " + id_invitation + " / Groupe: " + groupName, Toast.LENGTH_SHORT).show();
    }
}
