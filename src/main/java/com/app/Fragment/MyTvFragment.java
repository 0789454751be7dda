/*
 * Fetches the signed-in user's TVs when the view is created and shows them in a RecyclerView
 * through MytelevisionAdapter. The answer is a flat array that loadTelevision slices into
 * Item_Televisions of five values each. A zero count sends the user back home instead of showing a
 * list.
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

import com.app.Adapter.MytelevisionAdapter;
import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Televisions;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the user's TVs. The adapter renames, disconnects, reactivates and removes them.
 */
public class MyTvFragment extends Fragment {

    private RecyclerView recyclerTelevision;
    /**
     * The list is kept across loads and cleared before each refill, so a repeated load never
     * doubles the entries.
     */
    private final ArrayList<Item_Televisions> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytv, container, false);
        recyclerTelevision = view.findViewById(R.id.recyclerTelevision);
        recyclerTelevision.setLayoutManager(new LinearLayoutManager(getContext()));

        loadTelevision(myGlobalVariables.getInstance().getUserId());
        return view;
    }

    /**
     * "longeur" holds the count, "information" five values per TV: id, tvId, name, power image,
     * status.
     */
    private void loadTelevision(String userId) {
        new UserFunctions().MyloadTelevison(userId, result -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                JSONArray jsonArray = result.getJSONArray("information");
                JSONArray longeur = result.getJSONArray("longeur");

                // The count is compared as text, so only the exact string "0" takes this path.
                if (longeur.getString(0).equals("0")) {
                    Toast.makeText(getActivity(), getString(R.string.NoTv), Toast.LENGTH_SHORT).show();
                    ((MainActivity) requireActivity()).goHomeDelayed();
                    return;
                }

                items.clear();
                // The test i + 4 < length accepts only a complete group of five. With 12 values, i
                // = 0 and i = 5 build two TVs, and the last two values are dropped.
                for (int i = 0; i + 4 < jsonArray.length(); i += 5) {
                    items.add(new Item_Televisions(jsonArray.getString(i), jsonArray.getString(i + 1),
                            jsonArray.getString(i + 2), jsonArray.getString(i + 3), jsonArray.getString(i + 4)));
                }
                recyclerTelevision.setAdapter(new MytelevisionAdapter(getContext(), items));

            } catch (Exception e) {
                // A null result and a missing information or longeur key both land here and show
                // the TV error toast.
                Log.e("TV", "Erreur loadTelevision", e);
                Toast.makeText(getActivity(), getString(R.string.ErreurTv), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
