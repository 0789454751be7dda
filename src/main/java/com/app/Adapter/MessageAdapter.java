/*
 * Renders full message entries in a RecyclerView, showing content, date, group, sender and the
 * number of participants who have not yet read the message, plus an optional image loaded with
 * Glide. The message list can be swapped through updateData, which replaces the reference and
 * redraws all rows. The context passed in is used both to inflate rows and as the scope of Glide
 * requests.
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

import com.app.item.MessageItem;
import com.app.myapptv.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private List<MessageItem> messages;

    public MessageAdapter(Context context, List<MessageItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_full_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageItem item = messages.get(position);

        holder.txtContent.setText(item.getContent());
        holder.txtDate.setText(item.getDate());
        holder.txtGroup.setText(item.getGroupName());
        holder.txtName.setText("Message envoyé par : " + item.getNameSender());

        // Chargement de l'image si elle existe
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            holder.imageMessage.setVisibility(View.VISIBLE);
            // centerInside scales the image down to fit the view without cropping, and the
            // placeholder shows until loading finishes.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .centerInside()
                    .placeholder(R.drawable.icon) // Image de placeholder
                    .into(holder.imageMessage);
        } else {
            holder.imageMessage.setVisibility(View.GONE); // Cache l'ImageView si pas d'image
        }

        // For example, a getNbRead() of 3 displays "En attente de lecture par 3 Participant(s)".
        holder.txtNbRead.setText("En attente de lecture par " +item.getNbRead()+" Participant(s)");
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * newMessages is not copied, so later edits to it show up on the next bind.
     * notifyDataSetChanged redraws every row because no per-item difference is computed.
     */
    public void updateData(List<MessageItem> newMessages) {
        this.messages = newMessages;
        notifyDataSetChanged();
    }

    // Classe interne pour le ViewHolder
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView txtContent, txtDate, txtGroup, txtNbRead,txtName;
        ImageView  imageMessage;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.txtContent);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtGroup = itemView.findViewById(R.id.txtGroup);
            txtNbRead = itemView.findViewById(R.id.txtNbRead);
            imageMessage = itemView.findViewById(R.id.imageMessage);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
