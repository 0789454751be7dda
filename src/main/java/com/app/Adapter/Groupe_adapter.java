/*
 * Shows group records in a RecyclerView, one row per entry of the list passed to the constructor,
 * with the ID, name and member count as labelled text. Each row has three buttons that forward the
 * row's group id and name to the matching listener given at construction. The adapter keeps the
 * caller's list reference, so updateName edits the shared Item_Groupe objects in place and then
 * redraws every row.
 */
package com.app.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.item.Item_Groupe;
import com.app.myapptv.R;

import java.util.List;

public class Groupe_adapter extends RecyclerView.Adapter<Groupe_adapter.GroupeViewHolder> {

    /**
     * Held by reference, not copied, so items the caller adds or removes only appear after a
     * notify call on this adapter.
     */
    private final List<Item_Groupe> groupes;

    /**
     * Each callback gets the id and name read from the row's Item_Groupe at click time, not at
     * bind time.
     */
    public interface OnEcrireClickListener {
        void onEcrireClick(String groupeId, String groupeName);
    }
    public interface  OnModificationClickListener {
        void onModificationClick(String groupeId, String groupeName);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(String groupeId, String groupeName);
    }

    private final OnEcrireClickListener listenerEcrire;
    private final OnDeleteClickListener listenerDelete;
    private final OnModificationClickListener listenerModif;

    public Groupe_adapter(List<Item_Groupe> groupes, OnEcrireClickListener listenerEcrire , OnDeleteClickListener listenerDelete, OnModificationClickListener listenerModif) {
        this.groupes = groupes;
        this.listenerEcrire = listenerEcrire;
        this.listenerDelete = listenerDelete;
        this.listenerModif = listenerModif;
    }

    /**
     * Renames the first group whose id equals groupId and stops there, so later entries with the
     * same id keep their old name. The stored id must be non-null because equals is called on it.
     * If nothing matches, no item changes but all rows are still redrawn.
     */
    public void updateName(String groupId, String newName) {
        for (Item_Groupe groupe : groupes) {
            if (groupe.getid_groupe().equals(groupId)) {
                groupe.setname(newName);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the layout root its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new GroupeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupeViewHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled holder never keeps the callbacks of
        // the row it showed before.
        Item_Groupe groupe = groupes.get(position);
        holder.groupId.setText("ID: " + groupe.getid_groupe());
        holder.groupName.setText("Groupe: " + groupe.getname());
        holder.countMembers.setText("Membres: " + groupe.getcount());

        // The lambda captures this position's Item_Groupe and calls getname() only when clicked,
        // so a click after updateName reports the new name.
        holder.btnWriteGroupe.setOnClickListener(
                v -> {
                    if(listenerEcrire != null && groupe != null)
                        listenerEcrire.onEcrireClick(groupe.getid_groupe(),groupe.getname()
                        );
                }
        );

        holder.btnDelete.setOnClickListener(
                v -> {
                    if(listenerDelete != null && groupe != null)
                        listenerDelete.onDeleteClick(groupe.getid_groupe(),groupe.getname()
                        );
                }
        );

        holder.btnModifGroupe.setOnClickListener(
                v -> {
                    if(listenerModif != null && groupe != null)
                        listenerModif.onModificationClick(groupe.getid_groupe(),groupe.getname()
                        );
                }
        );

    }

    @Override
    public int getItemCount() {
        return groupes.size();
    }

    /**
     * Looks up each view once per inflated row, so binding does not repeat findViewById.
     */
    static class GroupeViewHolder extends RecyclerView.ViewHolder {
        TextView groupId, groupName, countMembers;
        ImageButton btnDelete, btnWriteGroupe, btnModifGroupe;

        GroupeViewHolder(@NonNull View itemView) {
            super(itemView);

            groupId = itemView.findViewById(R.id.groupId);
            groupName = itemView.findViewById(R.id.groupName);
            countMembers = itemView.findViewById(R.id.countmenbre);
            btnDelete = itemView.findViewById(R.id.btnDeleteGroupe);
            btnWriteGroupe = itemView.findViewById(R.id.btnWriteGroupe);
            btnModifGroupe = itemView.findViewById(R.id.btnModifGroupe);
        }
    }
}
