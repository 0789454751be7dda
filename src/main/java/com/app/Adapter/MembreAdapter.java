/*
 * Shows group members in a RecyclerView, one row per Item_Membres, with group, role, name, email
 * and date copied straight into text views. A delete button on each row passes the member's email,
 * group name, group id and member id to the single listener from the constructor. When that
 * listener is null, the click does nothing. The list is stored by reference and never changed
 * here.
 */
package com.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.item.Item_Membres;
import com.app.myapptv.R;

import java.util.List;

public class MembreAdapter extends RecyclerView.Adapter<MembreAdapter.ViewHolder> {

        private final List<Item_Membres> items;
        private final OnDeleteClickListener listener;
        private final LayoutInflater inflater;

        public interface OnDeleteClickListener {
            /**
             * Arguments come in the order email, group name, group id, member id. Two of them
             * describe the group, so swapping them still compiles but sends the wrong values.
             */
            void onDeleteClick(String email_membre, String nom_groupe, String groupe_id, String membre_id);
        }

        public MembreAdapter(Context context, List<Item_Membres> items, OnDeleteClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = inflater.inflate(R.layout.item_membre, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       // Each getter's value goes to setText unchanged and without a label prefix, so the row
       // shows exactly what the item holds.
       Item_Membres membres = items.get(position);
        holder.groupe_membre.setText(membres.getGroupe_membre());
        holder.role_membre.setText(membres.getRole_membre());
        holder.nom_membre.setText(membres.getNom_membre());
        holder.email_membre.setText(membres.getEmail_membre());
        holder.date_membre.setText(membres.getDate_membre());

        // Rebound on every bind, and the lambda captures this position's item, so a recycled row
        // deletes the member it currently displays.
        holder.btnDeleteMembres.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteClick(membres.getEmail_membre(), membres.getGroupe_membre(), membres.getgroupe_id(), membres.getid_membre());
            }
        });


    }

    @Override
    public int getItemCount() {
            return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView groupe_membre, role_membre, nom_membre, email_membre, date_membre;
        ImageView btnDeleteMembres;
        public ViewHolder(View view) {
            super(view);
            groupe_membre = view.findViewById(R.id.groupe_membre);
            role_membre = view.findViewById(R.id.role_membre);
            nom_membre = view.findViewById(R.id.nom_membre);
            email_membre = view.findViewById(R.id.email_membre);
            date_membre = view.findViewById(R.id.date_membre);
            btnDeleteMembres = view.findViewById(R.id.btnDeleteMembres);

        }

        }
    }
