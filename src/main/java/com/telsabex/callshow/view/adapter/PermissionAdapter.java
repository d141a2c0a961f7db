/*
 * A plain RecyclerView adapter that inflates recycler_permission_item for each PermissionItem and
 * fills in its title and description. The list is kept by reference, so changes the caller makes
 * to it appear only after the adapter is notified.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.PermissionItem;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    private List<PermissionItem> permissionItems;

    public PermissionAdapter(List<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_permission_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        PermissionItem permissionItem = permissionItems.get(position);
        holder.titleView.setText(permissionItem.getPermissionTitle());
        holder.descView.setText(permissionItem.getPermissionDescription());
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view instead of an exception.
        return permissionItems == null ? 0 : permissionItems.size();
    }

    /**
     * Looks up both text views once per created holder, so binding does no view search.
     */
    class PermissionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descView;

        PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.permission_title);
            descView = itemView.findViewById(R.id.permission_desc);
        }
    }
}
