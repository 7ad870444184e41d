/*
 * A RecyclerView adapter that shows the caller's Whitelist list read-only. Removal is left to the
 * listener, which must change the list and notify the adapter for the row to disappear.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.phoneoptimizer.rs.R;
import com.dm.apps.phoneoptimizer.rs.classes.Whitelist;

import java.util.List;

/**
 * Rows of the whitelisted apps: icon, label and a remove button that hands the row's position to
 * the screen.
 */
public class WhiteListedAppsAdapter extends RecyclerView.Adapter<WhiteListedAppsAdapter.ViewHolder> {

    public interface OnHandleItemClickListener {
        void onClickRemove(int position);
    }

    private final List<Whitelist> mWhitelists;
    private final OnHandleItemClickListener mListener;

    public WhiteListedAppsAdapter(List<Whitelist> whitelists, OnHandleItemClickListener listener) {
        mWhitelists = whitelists;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_white_list_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Whitelist whitelist = mWhitelists.get(position);
        holder.img_icon.setImageDrawable(whitelist.getIcon());
        holder.txt_label.setText(whitelist.getLabel());
        // Set on every bind so a reused holder keeps reporting its current row.
        holder.txt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the holder at tap time. While a row is being removed,
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1), and that value reaches
                // the listener unchanged.
                mListener.onClickRemove(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWhitelists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        /**
         * Only the remove text takes taps; the row itself has no click listener.
         */
        TextView txt_label, txt_remove;

        ViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.row_white_list_img_icon);
            txt_label = itemView.findViewById(R.id.row_white_list_txt_label);
            txt_remove = itemView.findViewById(R.id.row_white_list_txt_remove);
        }
    }
}
