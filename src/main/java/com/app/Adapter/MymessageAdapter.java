/*
 * Lists messages in a RecyclerView with the message name, text, date, unread count and source
 * group, plus an image preview loaded by Glide when a URL is present. Each row sends two actions
 * to listeners given at construction. The delete button sends the message id, while the group
 * label and the info button both send the group name for a detail view. A null listener makes its
 * clicks do nothing.
 */
package com.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.item.Item_Msg;
import com.app.myapptv.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class MymessageAdapter extends RecyclerView.Adapter <MymessageAdapter.ViewHolder>{

    /**
     * Stored by reference, and this adapter has no method that changes it, so removals after a
     * delete are up to the caller followed by a notify call.
     */
    private final List<Item_Msg> messages;
    private final LayoutInflater inflater;


    public interface OnDeleteClickListener {
        void onDeleteClick(String id_message);
    }

    public interface OnDetailClickListener {
        void onDetailClick(String groupName);
    }

    private final OnDeleteClickListener deleteListener;
    private final OnDetailClickListener detailListener;

    public MymessageAdapter(Context context, List<Item_Msg> messages, OnDeleteClickListener deleteListener , OnDetailClickListener detailListener) {
        this.messages = messages;
        this.deleteListener = deleteListener;
        this.detailListener = detailListener;
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item_Msg msg = messages.get(position);
        holder.tvName.setText(msg.getNameMessage());
        holder.tvMessage.setText(msg.getMessage());
        holder.tvDate.setText(msg.getDateMessage());
        // For example, a getnb_read() of 2 displays "En attente de lecture par 2 Participant(s)".
        holder.tvReadMessage.setText("En attente de lecture par " + msg.getnb_read() +" Participant(s)");
        holder.tvGroupe.setText("Message du Groupe : " + msg.getname_groupe());

        // Charger l'image si présente
        if (msg.getUrlMessage() != null && !msg.getUrlMessage().isEmpty()) {
            // The request uses the row view's own context, so the adapter keeps no Context field
            // beyond the inflater.
            Glide.with(holder.itemView.getContext())
                    .load(msg.getUrlMessage())
                    .placeholder(R.drawable.icon)
                    .into(holder.ivPreview);
            // Visibility is set in both branches so a recycled row never shows the stale image of
            // a message that has none.
            holder.ivPreview.setVisibility(View.VISIBLE);
        } else {
            holder.ivPreview.setVisibility(View.GONE);
        }

        holder.btnDelete.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDeleteClick(msg.getIdMessage());
            }
        });
        // Gestion des clics vers le détail du groupe
        View.OnClickListener detailClickListener = v -> {
            if (detailListener != null) {
                detailListener.onDetailClick(msg.getname_groupe());
            }
        };

        holder.tvGroupe.setOnClickListener(detailClickListener);
        holder.btnListe.setOnClickListener(detailClickListener);

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMessage, tvDate,  tvReadMessage, tvGroupe;
        /**
         * btnDelete is an ImageView and btnListe an ImageButton. The matching ids in item_message
         * must be of compatible types, or the assignment from findViewById throws a
         * ClassCastException at runtime.
         */
        ImageView ivPreview, btnDelete;
        ImageButton btnListe;


        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvNameMessage);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvDate = view.findViewById(R.id.tvDateMessage);
            tvReadMessage = view.findViewById(R.id.tvReadMessage);
            tvGroupe = view.findViewById(R.id.tvGroupe);
            ivPreview = view.findViewById(R.id.ivMessageImage);
            btnDelete = view.findViewById(R.id.btnDelete);
            btnListe = view.findViewById(R.id.btnInfo);

        }

        }
    }
