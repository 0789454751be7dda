/*
 * Shows the members of the user's groups and lets the user remove one after confirming. loadMembre
 * fetches with MyloadMembre and leaves for home when the first "longeur" value is "0". Otherwise
 * it turns the flat "information" array into seven-value Item_Membres records shown by a
 * MembreAdapter. The adapter's callback opens deleteMembre's dialog; on "Oui" it sends
 * BanMembreFromGroup and, on any non-null reply, drops the member from the shared items list and
 * refreshes the adapter.
 */
package com.app.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.Adapter.MembreAdapter;
import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Membres;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class MesmembreFragment extends Fragment {

    private RecyclerView recyclerViewMembre;
    private MembreAdapter adapter_membre;
    private String userId;
    /**
     * Final list shared by the adapter and deleteMembre; it is cleared and refilled in place,
     * never replaced.
     */
    private final ArrayList<Item_Membres> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membre, container, false);
        recyclerViewMembre = view.findViewById(R.id.recyclerMembre);
        recyclerViewMembre.setLayoutManager(new LinearLayoutManager(getContext()));

        userId = myGlobalVariables.getInstance().getUserId();
        loadMembre(userId);


        return view;
    }

    private void loadMembre(String userId) {
        UserFunctions userFunctions = new UserFunctions();

        userFunctions.MyloadMembre(userId, result -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                // Both getJSONArray calls throw when their key is missing, which ends in the
                // ErrorMembre toast.
                JSONArray jsonArray = result.getJSONArray("information");
                JSONArray longeur = result.getJSONArray("longeur");

                // Only the first "longeur" value is checked, and it is compared as the string "0".
                if (longeur.getString(0).equals("0")) {
                    Toast.makeText(getActivity(), getString(R.string.NoMembre), Toast.LENGTH_SHORT).show();
                    ((MainActivity) requireActivity()).goHomeDelayed();
                    return;
                }

                // Cleared so that a repeat load, after the view is built again, does not append to
                // members still held in the field.
                items.clear();

                // Order per record: group id, member id, group name, role, name, email, date; 14
                // values give members at 0 and 7. A length that is not a multiple of
                // seven makes getString throw, which ends in the ErrorMembre toast.
                for (int i = 0; i < jsonArray.length(); i += 7) {
                    String groupe_id = jsonArray.getString(i);
                    String id_membre = jsonArray.getString(i + 1);
                    String groupe_membre = jsonArray.getString(i + 2);
                    String role_membre = jsonArray.getString(i + 3);
                    String nom_membre = jsonArray.getString(i + 4);
                    String email_membre = jsonArray.getString(i + 5);
                    String date_membre = jsonArray.getString(i + 6);

                    items.add(new Item_Membres(groupe_id, id_membre, groupe_membre, role_membre, nom_membre, email_membre, date_membre));
                }

                // The callback argument order is email, group name, group id, member id, matching
                // deleteMembre.
                adapter_membre = new MembreAdapter(getContext(), items, (email, groupName, groupe_id, id_membre) -> {
                    deleteMembre(email, groupName, groupe_id, id_membre);
                });
                // A new adapter is built on each load and replaces the previous one on the
                // RecyclerView.
                recyclerViewMembre.setAdapter(adapter_membre);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.ErrorMembre), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes one member from a group, and only after the user confirms.
     */
    private void deleteMembre(String email, String groupName, String groupe_id, String id_membre) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Souhaitez vous supprimer ce membre : "+ email);
        // Back or a tap outside closes the dialog without sending anything.
        builder.setCancelable(true);
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                UserFunctions userFunctions = new UserFunctions();
                // Arguments go in the order group name, current user id, email, group id, member
                // id.
                userFunctions.BanMembreFromGroup(groupName, userId, email,groupe_id,id_membre, response -> {
                    if (!isAdded()) return; // écran quitté avant la réponse
                    // A null reply does nothing: there is no toast and the list is unchanged. Any
                    // other reply is shown as text and treated as success.
                    if (response != null) {
                        try {
                            Toast.makeText(getContext(), "Message :" + response, Toast.LENGTH_SHORT).show();

                            //  suppression de la liste interne
                            Iterator<Item_Membres> iterator = items.iterator();
                            while (iterator.hasNext()) {
                                Item_Membres item = iterator.next();
                                // Matching uses the member id alone, so when the same id appears
                                // in several groups' records, only the first one in list order is
                                // removed.
                                if (item.getid_membre().equals(id_membre)) {
                                    iterator.remove();
                                    break;
                                }
                            }

                            //  Rafraîchir la liste
                            adapter_membre.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.ErrorMembre), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel() dismisses the dialog the same way the cancelable back path does.
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
