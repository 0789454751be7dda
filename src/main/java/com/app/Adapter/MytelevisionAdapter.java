/*
 * Shows a user's televisions in a RecyclerView and lets each row rename, deactivate, reactivate or
 * permanently remove its TV through UserFunctions calls. onBindViewHolder fills a row from its
 * Item_Televisions, picks which buttons show from the item's status, and wires each button to a
 * server call whose callback updates the item and the rows. Deactivation only sets the status to
 * "stop", and the rebind that follows offers reactivation or removal. Removal takes the item out
 * of the list the adapter shares with its creator. The user id for every call comes from the
 * myGlobalVariables singleton at bind time.
 */
package com.app.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.Myglobal.myGlobalVariables;
import com.app.item.Item_Televisions;
import com.app.librairy.UserFunctions;
import com.app.myapptv.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class MytelevisionAdapter extends RecyclerView.Adapter<MytelevisionAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy: SupprimerTv removes from it and getItemCount reads its
     * size, so the creator sees the same changes.
     */
    private final List<Item_Televisions> tvItems;
    private final Context context;
    private final LayoutInflater inflater;

    public MytelevisionAdapter(Context context, List<Item_Televisions> tvItems) {
        this.context = context;
        this.tvItems = tvItems;
        // One inflater, built from the adapter's context, serves both the row layout and the
        // rename dialog layout.
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout params are resolved.
        View itemView = inflater.inflate(R.layout.item_television, parent, false);
        return new ViewHolder(itemView);
    }


    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged", "StringFormatInvalid"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The displayed id comes from getId, while every server call below uses getTvId; the two
        // values are read separately.
        Item_Televisions model = tvItems.get(position);
        holder.tvId.setText(model.getId());
        holder.tvName.setText(model.gettv_nom());
        String tvId = model.getTvId();
        String tvName = model.gettv_nom();
        // Read at bind time, so every listener on this row uses the user id held when the row was
        // last bound.
        String userId = myGlobalVariables.getInstance().getUserId();

        // Charge l'image avec Glide (placeholder et erreur locaux)
        Glide.with(context)
                .load(model.getStatutPower())
                .placeholder(R.drawable.icon)
                .error(R.drawable.ic_edit)
                .into(holder.tvImage);

        // Bouton supprimer
        holder.btnTvDelete.setOnClickListener(v -> {
            Toast.makeText(context, "Suppression TV : " + tvId, Toast.LENGTH_SHORT).show();
            // The toast appears before the server replies; the row changes only once deleteTv's
            // callback sees the success text.
            deleteTv(userId, tvId, model);
        });

        // Affichage des boutons selon le statut de la TV
        //=====================================================================================================
        if(model.getstatus().equals("stop")){
            // Only the exact, case-sensitive status "stop" counts as deactivated; any other value,
            // such as "active", takes the else branch.
            holder.btnRename.setVisibility(View.GONE);
            holder.btnTvDelete.setVisibility(View.GONE);
            holder.btnTvReactiv.setVisibility(View.VISIBLE);
            holder.btnTnSupprimer.setVisibility(View.VISIBLE);
        }else {
            // Each branch sets all four buttons because holders are reused across rows and would
            // otherwise keep a previous row's visibility.
            holder.btnRename.setVisibility(View.VISIBLE);
            holder.btnTvDelete.setVisibility(View.VISIBLE);
            holder.btnTvReactiv.setVisibility(View.GONE);
            holder.btnTnSupprimer.setVisibility(View.GONE);
        }

        //Bouton reactivation'
        //=====================================================================================================
        holder.btnTvReactiv.setOnClickListener(v -> {
            // Success is recognised only when "information" contains "Reactivation mis à jour".
            // Any other reply is ignored with no toast. On success the TV is marked active, its
            // buttons are switched, then every row is rebound.
            new UserFunctions().TvReactivation(tvId, userId, object -> {
                try {
                    String message= object.optString("information", "");
                    if (message.contains("Reactivation mis à jour")) {
                        model.setstatus("active");
                        holder.btnRename.setVisibility(View.VISIBLE);
                        holder.btnTvDelete.setVisibility(View.VISIBLE);
                        holder.btnTvReactiv.setVisibility(View.GONE);
                        Toast.makeText(context, "Television reactivé", Toast.LENGTH_SHORT).show();
                        // The rebind runs the status check above again, and that check is what
                        // hides btnTnSupprimer; this callback itself does not touch that button.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Erreur lors de la reactivation", Toast.LENGTH_SHORT).show();
                }
            });
        });
        // Bouton suppression supprimer'
        //=====================================================================================================
        holder.btnTnSupprimer.setOnClickListener(v -> {
            // Permanent removal goes to the server with no confirmation step; SupprimerTv finds
            // the item again by its tvId.
            SupprimerTv(userId, tvId);
        });

        // Bouton renommer
        holder.btnRename.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog layout is inflated without a parent because AlertDialog supplies its own
            // container once setView is called.
            View dialogView = inflater.inflate(R.layout.name_tv_dialog, null);

            EditText editTextTvName = dialogView.findViewById(R.id.editTextTvName);
            Button buttonTv = dialogView.findViewById(R.id.button_tv);

            // Only the negative button is a dialog button; saving goes through button_tv below, so
            // the dialog closes only when the code dismisses it.
            AlertDialog dialog = builder.setView(dialogView)
                    .setNegativeButton(R.string.b2, (d, which) -> d.dismiss())
                    .create();

            buttonTv.setOnClickListener(view -> {
                String newName = editTextTvName.getText().toString().trim();
                // The name is trimmed first, so "  " counts as empty: a toast asks for a name, no
                // call is made and the dialog stays open.
                if (!newName.isEmpty()) {
                    new UserFunctions().TvNameRegistration(tvId, userId, newName, object -> {
                        try {
                            String message = object.optString("information", "");
                            // Any reply without this exact text is reported as "Nom identique" and
                            // also closes the dialog. The item keeps the new name for later binds.
                            if (message.contains("Nom de la TV mis a jour")) {
                                model.settv_nom(newName);
                                holder.tvName.setText(newName);
                                Toast.makeText(context, "Nom enregistré", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "Nom identique", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception the dialog is not dismissed and the row keeps its
                            // old name.
                            Toast.makeText(context, "Erreur lors de l'enregistrement", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "Veuillez entrer un nom", Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show();
        });
    }

    /**
     * Treats a reply containing "TV supprimée avec succès" as success: the TV is marked "stop",
     * and all rows are rebound.
     */
    private void deleteTv(String userId, String tvId, Item_Televisions model) {
        // The item stays in the list and only its status changes, so after the rebind the row
        // shows the reactivation and removal buttons. optString with default "" means a reply
        // without "information" gets the failure toast rather than an exception.
        new UserFunctions().deleteTv(userId, tvId, object -> {
            try {
                String message = object.optString("information", "");
                if (message.contains("TV supprimée avec succès")) {
                    model.setstatus("stop");
                    notifyDataSetChanged();
                    Toast.makeText(context, "TV supprimée", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Échec suppression", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Erreur lors de la suppression", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Permanently drops a TV. A reply containing "TV supprimée avec succès" removes the first item
     * whose getTvId equals tvId from the shared list and rebinds every row; any other reply shows
     * "Échec suppression" and leaves the list alone.
     */
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void SupprimerTv(String userId, String tvId) {
        new UserFunctions().suprimerTv(userId, tvId, object -> {
            try {
                String message = object.optString("information", "");
                if (message.contains("TV supprimée avec succès")) {
                    for (Item_Televisions item : tvItems) {
                        if (item.getTvId().equals(tvId)) {
                            tvItems.remove(item);

                            // The break is required: removing from the list inside a for-each loop
                            // would make the next iteration throw ConcurrentModificationException.
                            break;
                        }
                    }
                    // Runs even when no item matched, so the success toast can appear with the
                    // list unchanged.
                    notifyDataSetChanged();
                    Toast.makeText(context, "TV supprimée", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Échec suppression", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Erreur lors de la suppression", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reflects removals made by SupprimerTv as soon as they happen, since the list is shared.
        return tvItems.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does no findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvId, tvName;
        ImageView tvImage;
        ImageButton btnTvDelete,btnRename,btnTvReactiv,btnTnSupprimer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.tv_id);
            tvName = itemView.findViewById(R.id.tv_name);
            tvImage = itemView.findViewById(R.id.tv_image);
            btnRename = itemView.findViewById(R.id.btnRename);
            btnTvDelete= itemView.findViewById(R.id.btnTvDelete);
            btnTvReactiv = itemView.findViewById(R.id.btnTvReactiv);
            btnTnSupprimer= itemView.findViewById(R.id.btnTnSupprimer);
        }
    }
}
