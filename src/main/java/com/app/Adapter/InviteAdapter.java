/*
 * Lists invitations in a RecyclerView and labels each row with the invitation id, group name and
 * owner name. Two buttons per row pass the invitation id and group name to the write and delete
 * callbacks supplied at construction. The inflater is built once from the constructor's context
 * and reused for every row.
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

import com.app.item.Item_Invite;
import com.app.myapptv.R;

import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter <InviteAdapter.ViewHolder>{

    /**
     * Kept by reference, and this adapter has no method that changes it, so the caller edits the
     * list and then notifies the adapter.
     */
    private final List <Item_Invite> invites;
    private final LayoutInflater inflater;

    public interface OnEcrireClickListener {
        void onEcrireClick(String id_invite, String groupeName);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(String id_invite, String groupeName);
    }

    private final OnEcrireClickListener listenerEcrire;
    private final OnDeleteClickListener listenerDelete;



    /**
     * A click calls its listener directly, so each listener must be non-null whenever its button
     * can be pressed.
     */
    public InviteAdapter(Context context, List<Item_Invite> invites, OnEcrireClickListener listenerEcrire, OnDeleteClickListener listenerDelete) {
        this.inflater = LayoutInflater.from(context);
        this.invites = invites;
        this.listenerEcrire = listenerEcrire;
        this.listenerDelete = listenerDelete;

    }


    @NonNull
    @Override
    public InviteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.item_invite, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Callbacks are replaced on every bind, and each lambda captures this position's invitation,
     * so a recycled row acts on the invitation it currently shows.
     */
    public void onBindViewHolder(@NonNull InviteAdapter.ViewHolder holder, int position) {
        Item_Invite invite = invites.get(position);
        holder.InviteId.setText("ID: " + invite.getid_invitation());
        holder.InviteGroup.setText("Groupe: " + invite.getname_groupe());
        holder.InviteOwner.setText("Propriétaire: " + invite.getname_owner());

        holder.btnWrite.setOnClickListener(
            view -> listenerEcrire.onEcrireClick(invite.getid_invitation(), invite.getname_groupe())
        );

        holder.btnDeleteInvitation.setOnClickListener(
                view -> listenerDelete.onDeleteClick(invite.getid_invitation(), invite.getname_groupe())
        );

    }
    @Override
    public int getItemCount() {
        return invites.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView  InviteId, InviteGroup, InviteOwner;
        /**
         * Both buttons are typed as ImageView, so the layout can use ImageView or a subclass such
         * as ImageButton for them.
         */
        ImageView btnWrite, btnDeleteInvitation;

        public ViewHolder(View view) {
            super(view);
            InviteId = view.findViewById(R.id.InvitationId);
            InviteGroup = view.findViewById(R.id.inviteGroupName);
            InviteOwner = view.findViewById(R.id.inviteOwnerName);
            btnWrite = view.findViewById(R.id.btnWrite);
            btnDeleteInvitation = view.findViewById(R.id.btnDeleteInvitation);
        }
    }
}
