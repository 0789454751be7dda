/*
 * Lists the user's groups and lets the user create, rename, delete or write to a group.
 * onCreateView wires the creation form and calls loadGroupes. That call fetches the groups through
 * UserFunctions, rebuilds items_Groupe and names, publishes the names to myGlobalVariables and
 * sets a new Groupe_adapter whose callbacks lead back to WriteMessage, deleteGroupe and
 * modificationGroupe. Creating a group reloads the whole list; renaming and deleting patch the
 * adapter and names in place. userId is read once when the view is created and is used by every
 * later call.
 */
package com.app.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.Adapter.Groupe_adapter;
import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Groupe;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private TextInputEditText groupeEditText;
    private MaterialButton EnvoieGroupeButton;
    /**
     * Set in onCreateView from the global singleton; the dialogs and callbacks read this field
     * rather than the singleton.
     */
    String userId;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new list on each loadGroupes call; rename and delete then edit that current
     * list.
     */
    private List<String> names;
    CardView Card_Groupe;
    /**
     * Null until the first successful loadGroupes and replaced by each later load, so rename and
     * delete reach the most recently set adapter.
     */
    Groupe_adapter adapter_groupe;

    /**
     * The same list object is cleared and refilled on every load and is the list passed to each
     * new adapter; deleteGroupe removes from it before notifying.
     */
    final ArrayList<Item_Groupe> items_Groupe = new ArrayList<>();

    @SuppressLint({"MissingInflatedId", "NotifyDataSetChanged"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Masquer le clavier à l'ouverture de ce fragment
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        groupeEditText = view.findViewById(R.id.groupeEditText);
        EnvoieGroupeButton = view.findViewById(R.id.envoieGroupeButton);

        // Focus moves to a placeholder view, away from the text field, so the keyboard does not
        // open when the screen appears.
        view.findViewById(R.id.fakeFocus).requestFocus();
        groupeEditText.clearFocus();

        Card_Groupe = view.findViewById(R.id.Card_Groupe);
        Card_Groupe.requestFocus();

        recyclerView = view.findViewById(R.id.recyclerViewGroups);
        // Assigned here, before loadGroupes, because the load callback writes the server's group
        // count into it.
        titleGroups = view.findViewById(R.id.titlenombreGroups);

        userId = myGlobalVariables.getInstance().getUserId();
        loadGroupes(userId);

        EnvoieGroupeButton.setOnClickListener(v -> {
            String groupe = "";
            // The null check leaves groupe empty when there is no text, so a missing, blank or
            // whitespace-only name only shows the NonGroupe toast.
            if (groupeEditText.getText() != null) {
                groupe = groupeEditText.getText().toString().trim();
            }
            if (!groupe.isEmpty()) {
                // The Runnable reloads the full list once the server has answered, so the new
                // group appears with the id and member count the server returns.
                sendGroupeToServer(userId, groupe, () -> {
                    loadGroupes(userId);
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.NonGroupe), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
    TextView titleGroups;
    @Override
    public void onResume() {
        // Runs on each return to this screen, including Back from MessageFragment, so the title is
        // reset every time; the null check covers an activity layout without R.id.toolbar.
        super.onResume();
        // Accès au Toolbar de l'activité
        androidx.appcompat.widget.Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Mes Groupes");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadGroupes(String userId) {
        names = new ArrayList<>();
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.MyGroupe(userId, object -> {
            try {
                // "information" is flat, e.g. ["12","Famille","3","15","Amis","0"] gives
                // two groups. A trailing partial triple makes getString throw, and the catch shows
                // the load error.
                JSONArray donnees = object.getJSONArray("information");
                // The first element of nb_groupe is shown as is, so the title shows the server's
                // count, not the number of parsed groups.
                JSONArray nb_groupe = object.getJSONArray("nb_groupe");
                String nombre = nb_groupe.getString(0);
                titleGroups.setText(nombre);

                items_Groupe.clear(); // VIDER AVANT DE REMPLIR
                names.clear(); // VIDER LES NOMS

                // Les données arrivent à plat : id, nom, nombre de membres pour chaque groupe
                for (int i = 0; i < donnees.length(); i += 3) {
                    String id_groupe = donnees.getString(i);
                    String name_groupe = donnees.getString(i + 1);
                    String count_groupe = donnees.getString(i + 2);
                    Item_Groupe item = new Item_Groupe(id_groupe, name_groupe, count_groupe);
                    names.add(item.getname());
                    items_Groupe.add(item);

                }
                // Published only after the loop, so the singleton receives every name from this
                // load at once.
                myGlobalVariables.getInstance().setGroupNames(names);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                 // A new adapter is built on every load instead of updating the old one; its three
                 // callbacks are this fragment's write, delete and rename methods.
                 adapter_groupe = new Groupe_adapter(items_Groupe,this::WriteMessage,this::deleteGroupe,this::modificationGroupe);
                recyclerView.setAdapter(adapter_groupe);

                // The card holding the list is hidden when the user has no group.
                if (items_Groupe.size() > 0) {
                    Card_Groupe.setVisibility(View.VISIBLE);
                } else {
                    Card_Groupe.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Erreur lors du chargement des groupes", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rename dialog. The reply's "information" object carries "success" and "message". On success
     * the dialog closes, and the new name replaces the old one in the adapter's row and in the
     * names that InviteFragment offers. On failure the server message is shown and the dialog
     * stays open.
     */
    private void modificationGroupe(String groupId, String groupeName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.name_groupe_dialog, null);

        EditText editTexNameGroupe = dialogView.findViewById(R.id.editTextTvName);
        Button button_groupe = dialogView.findViewById(R.id.button_tv);
        // Only the negative button is a dialog button; saving goes through button_groupe, so the
        // dialog stays open until the code dismisses it.
        AlertDialog dialog = builder.setView(dialogView).
                setNegativeButton(R.string.b2, (d, which) -> d.dismiss()).
                create();
        button_groupe.setOnClickListener(view -> {
            String newName = editTexNameGroupe.getText().toString().trim();
            // After the trim, a blank name shows a toast with no server call, and the dialog stays
            // open.
            if (!newName.isEmpty()) {
                UserFunctions userFunctions =new UserFunctions();
                userFunctions.ModifNameGroupe(groupId,groupeName,userId,newName, object -> {
                    if (!isAdded()) return; // écran quitté avant la réponse
                    try {
                        // If "information" is missing or not an object, optJSONObject returns null
                        // and the next line throws; the catch shows the save error and the dialog
                        // stays open.
                        JSONObject information = object.optJSONObject("information");
                        boolean success = information.optBoolean("success", false);
                        String message = information.optString("message", "Erreur inconnue");

                        if (success) {
                            Toast.makeText(getContext(), "Nom enregistré", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            // ADAPTATEUR
                            adapter_groupe.updateName(groupId, newName);
                            // indexOf finds the first entry equal to the old name, so with
                            // duplicate names only that one is replaced. If the old name is
                            // absent, indexOf gives -1 and set throws; the catch then reports a
                            // save error after the dialog has already closed.
                            names.set(names.indexOf(groupeName), newName);

                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Erreur lors de l'enregistrement", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getContext(), "Veuillez entrer un nom", Toast.LENGTH_SHORT).show();
            }

        });
        dialog.show();


    }


    /**
     * Asks for confirmation first. Any non-null reply counts as done: it is toasted raw, the group
     * with the matching id is dropped locally, with its name, and the list is refreshed.
     */
    private void deleteGroupe(String groupId, String groupeName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Souhaitez vous supprimer ce groupe : " + groupeName);
        // Back or a touch outside closes the dialog without any server call.
        builder.setCancelable(true);
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UserFunctions userFunction = new UserFunctions();

                userFunction.DeleteGroup(groupeName, userId, groupId, object -> {
                    if (!isAdded()) return; // écran quitté avant la réponse
                    try {
                        if (object != null) {
                            Toast.makeText(getContext(), "Message :" + object, Toast.LENGTH_SHORT).show();
                            Iterator<Item_Groupe> iterator = items_Groupe.iterator();
                            while (iterator.hasNext()) {
                                Item_Groupe item = iterator.next();
                                if (item.getid_groupe().equals(groupId)) {
                                    // Iterator.remove is used because removing from items_Groupe
                                    // inside a for-each loop would throw
                                    // ConcurrentModificationException; the break stops after the
                                    // first match.
                                    iterator.remove(); // suppression sûre
                                    // remove(Object) drops the first equal name, so with duplicate
                                    // group names the other copy stays.
                                    names.remove(item.getname());
                                    break;
                                }
                            }
                            // Rebinds from items_Groupe. The following cast requires the host to
                            // be MainActivity; any other host throws ClassCastException, which the
                            // catch below reports as a parsing error.
                            adapter_groupe.notifyDataSetChanged();
                            ((MainActivity) requireActivity()).goHomeDelayed();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Erreur lors du parsing JSON", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogue, int id) {
                dialogue.cancel();
            }
        });
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
    }

    @SuppressLint("SuspiciousIndentation")
    private void WriteMessage(String groupId, String group_name) {
        Toast.makeText(getActivity(), "WriteMessage " + " " + groupId + " " + group_name, Toast.LENGTH_SHORT).show();
        // Opens MessageFragment for the chosen group in place of this fragment inside
        // fragment_container; addToBackStack lets Back return here, where onResume restores the
        // title.
        MessageFragment messageFragment = new MessageFragment();

        // Envoyer les données via Bundle
        Bundle bundle = new Bundle();
        // These three keys must match the ones MessageFragment reads from its arguments; status is
        // always "maitre" from this screen.
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", group_name);
        bundle.putString("status", "maitre");
        messageFragment.setArguments(bundle);
        getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, messageFragment)
                .addToBackStack(null)
                .commit();
        Toast.makeText(getActivity(), "Écrire → ID: " + groupId + " / Groupe: " + group_name, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void sendGroupeToServer(String userId, String groupName, Runnable callback) {
        UserFunctions userFunction = new UserFunctions();
        // Only JSONException is caught: a reply without an "information" array shows the
        // members-loading toast, and the callback is not run.
        userFunction.SendNewgroupe(userId, groupName, object -> {
            try {
                JSONArray info = object.getJSONArray("information");
                // The first element of "information" is shown as the server's status text without
                // being checked, and the field is cleared in either case.
                String statut = info.getString(0);
                Toast.makeText(getActivity(), statut, Toast.LENGTH_SHORT).show();
                groupeEditText.setText("");

                // The callback runs only after a parsed reply; hideKeyboard then uses whichever
                // view has focus at that moment.
                if (callback != null) {
                    callback.run();  // appeler loadGroupes une fois la création terminée
                    hideKeyboard();
                    adapter_groupe.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Erreur lors du chargement des Membres", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view it
     * does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
