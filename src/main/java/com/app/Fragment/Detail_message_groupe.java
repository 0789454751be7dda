/*
 * Lists the messages of one group. onCreateView sets up a RecyclerView with an empty
 * MessageAdapter, then, if a "name_groupe" argument was given, asks UserFunctions for that group's
 * messages. The callback turns the "information" array into MessageItem objects and hands the
 * whole list to the adapter in one updateData call.
 */
package com.app.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.Adapter.MessageAdapter;
import com.app.item.MessageItem;
import com.app.librairy.UserFunctions;
import com.app.myapptv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail_message_groupe extends Fragment {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_message, container, false);

        // Initialisation du RecyclerView
        recyclerView = view.findViewById(R.id.recyclerMessages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty so the list is attached before any reply arrives; loadmessagefrom fills it
        // later.
        adapter = new MessageAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // Without arguments nothing is loaded and the list stays empty; a missing "name_groupe"
        // key gives a null group name, which is still passed on.
        if (getArguments() != null) {
            String groupName = getArguments().getString("name_groupe");
            Log.d("DETAIL", "Groupe reçu : " + groupName);
            loadmessagefrom(groupName);
        }


        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadmessagefrom(String name_groupe) {
        UserFunctions userFunction = new UserFunctions();
        userFunction.loadmessagefrom(name_groupe, object -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                // A reply without the key counts as no messages: only a toast is shown, and the
                // adapter keeps what it had.
                if (!object.has("information")) {
                    Toast.makeText(getContext(), getString(R.string.NoMessage), Toast.LENGTH_SHORT).show();
                    return;
                }

                // getJSONArray throws when "information" is present but not an array, for example
                // a plain message string; the catch then shows the parsing error.
                JSONArray messagesArray = object.getJSONArray("information");
                // ✅ Utiliser une liste temporaire simple
                List<MessageItem> tempList = new ArrayList<>();
                for (int i = 0; i < messagesArray.length(); i++) {
                    JSONObject messageJson = messagesArray.getJSONObject(i);
                    // Missing fields become "" through optString and 0 through optInt, so an
                    // incomplete message still produces an item. The argument order must match
                    // MessageItem's constructor.
                    MessageItem item = new MessageItem(
                            messageJson.optString("id"),
                            messageJson.optString("content"),
                            messageJson.optString("date"),
                            messageJson.optString("imageUrl"),
                            messageJson.optInt("nb_read"),
                            messageJson.optString("groupName"),
                            messageJson.optString("NameSender")
                    );
                    tempList.add(item);
                }

                // ✅ Mettre à jour l’adaptateur avec la liste créée
                adapter.updateData(tempList);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Erreur lors du parsing JSON", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
