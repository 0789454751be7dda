/*
 * Lists the messages of the user's groups and lets the user delete one or open a group's thread.
 * onCreateView fetches once through loadMessages, which reads the flat "information" array from
 * GetGroupMessages. On the "" or "NOGROUPE" markers it sends the user home; otherwise it splits
 * the array into seven-value records for a MymessageAdapter. The adapter's two callbacks lead to
 * deleteMessage, which asks the server and then drops the row from the shared items_message list,
 * and to DetailClick, which swaps in Detail_message_groupe.
 */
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

import com.app.Adapter.MymessageAdapter;
import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Msg;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class ListMessageFragment extends Fragment{

    private RecyclerView recyclerMessages;
    private MymessageAdapter adapter;
    String userId;
    /**
     * Backs the adapter; deleteMessage edits it in place, so the adapter sees the removal after
     * notifyDataSetChanged.
     */
    private ArrayList<Item_Msg> items_message=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_message, container, false);
        recyclerMessages = view.findViewById(R.id.recyclerMessages);
        recyclerMessages.setLayoutManager(new LinearLayoutManager(getContext()));

        userId = myGlobalVariables.getInstance().getUserId();
        loadMessages(userId);
        return view;
    }

    private void loadMessages(String userId) {

        UserFunctions userfunct = new UserFunctions();

        // Appel de la fonction avec callback
        userfunct.GetGroupMessages(userId, result -> {
            if (!isAdded()) return; // écran quitté avant la réponse

            try {
                // getJSONArray throws when "information" is missing, which lands in the catch and
                // its error toast.
                JSONArray infoArray = result.getJSONArray("information");
                // Cleared before the marker checks, so a reload never appends to the previous
                // records.
                items_message.clear();

                // The first value doubles as a marker: "" means no messages and "NOGROUPE" means
                // the user has no group. An empty array makes getString throw into the catch.
                if (infoArray.getString(0).equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.NoMessage), Toast.LENGTH_SHORT).show();
                    ((MainActivity) requireActivity()).goHomeDelayed();
                    return;

                } else  if (infoArray.getString(0).equals("NOGROUPE")) {
                    Toast.makeText(getActivity(), getString(R.string.NoGroupeMessage), Toast.LENGTH_SHORT).show();
                    ((MainActivity) requireActivity()).goHomeDelayed();
                    return;
                } else {


                    // Parcourir chaque message
                    for (int i = 0; i + 4 < infoArray.length(); i += 7) {
                        // Record order is id, sender name, text, date, url, read count, group
                        // name; 14 values give messages starting at 0 and 7.
                        String idMessage = infoArray.getString(i);
                        String nameMessage = infoArray.getString(i + 1);
                        String message = infoArray.getString(i + 2);
                        String dateMessage = infoArray.getString(i + 3);
                        String urlMessage = infoArray.getString(i + 4);
                        String nb_read = infoArray.getString(i + 5);
                        String name_groupe = infoArray.getString(i + 6);

                        items_message.add(new Item_Msg(idMessage, nameMessage, message, dateMessage, urlMessage, nb_read, name_groupe));
                    }

                    // Deletion gets the id the adapter passes. A new adapter is built on every
                    // load.
                    adapter = new MymessageAdapter(getContext(), items_message,
                            id_message -> {
                                deleteMessage(id_message);
                            },groupName -> {
                                DetailClick(groupName);
                            });
                    // Setting the new adapter replaces any earlier one on the RecyclerView.
                    recyclerMessages.setAdapter(adapter);

                }
            } catch (Exception e) {
                Log.e("MSG", "Erreur loadMessages", e);
                Toast.makeText(getContext(), "Erreur chargement messages", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void DetailClick(String groupName ) {

        Toast.makeText(getContext(), "Message du Groupe : " + groupName, Toast.LENGTH_SHORT).show();
        Fragment fragment = new Detail_message_groupe();
        Bundle bundle = new Bundle();
        // The group name is the only argument passed, under the key "name_groupe".
        bundle.putString("name_groupe", groupName);
        fragment.setArguments(bundle);

        // Added to the back stack so Back returns to this list.
        getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void deleteMessage(String messageId) {

        UserFunctions userFunctions = new UserFunctions();

        userFunctions.GetdeleteMessage(messageId,userId, result -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                // getBoolean throws when "success" is missing or not a boolean, which shows the
                // same error toast as a false value.
                boolean success = result.getBoolean("success");

                if (success) {
                    // Supprimer de la liste locale
                    for (int i = 0; i < items_message.size(); i++) {
                        if (items_message.get(i).getIdMessage().equals(messageId)) {
                            items_message.remove(i);
                            break;
                        }
                    }
                    // adapter is already set when this runs, since deleteMessage is reached only
                    // through the callback handed to it.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(requireContext(), getString(R.string.Deletemessage), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), getString(R.string.ErrorDeletemessage), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.e("MSG", "Erreur deleteMessage", e);
                Toast.makeText(requireContext(), getString(R.string.ErrorDeletemessage), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
