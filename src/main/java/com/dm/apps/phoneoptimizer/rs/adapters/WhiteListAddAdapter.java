/*
 * A RecyclerView adapter over the caller's list of Whitelist items. It never changes a flag
 * itself, so a tick appears only after the screen updates the item and notifies the adapter.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.phoneoptimizer.rs.R;
import com.dm.apps.phoneoptimizer.rs.classes.Whitelist;

import java.util.List;

/**
 * Rows of the apps that can be whitelisted: icon, label and a check box showing the row's flag. A
 * tap on the row hands its current flag and position to the screen, which flips it.
 */
public class WhiteListAddAdapter extends RecyclerView.Adapter<WhiteListAddAdapter.ViewHolder> {

    public interface OnHandleItemClickListener {
        void onClickCheckBox(boolean isCheck, int position);
    }

    private final List<Whitelist> mWhitelists;
    private final OnHandleItemClickListener mListener;

    public WhiteListAddAdapter(List<Whitelist> whitelists, OnHandleItemClickListener listener) {
        mWhitelists = whitelists;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_white_list_add, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Whitelist whitelist = mWhitelists.get(position);
        holder.img_icon.setImageDrawable(whitelist.getIcon());
        holder.txt_label.setText(whitelist.getLabel());
        // The box mirrors isCheck on each bind, so it is reset correctly when a holder is reused
        // for another app.
        holder.chk_app.setChecked(whitelist.isCheck());
        // The check box itself takes no taps (see the row layout); the whole row does.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind, so it stays right
                // when rows above are inserted or removed without this row being rebound.
                int pos = holder.getAdapterPosition();
                // The flag is read afresh from the list, so it reflects any change made since this
                // row was last bound.
                mListener.onClickCheckBox(mWhitelists.get(pos).isCheck(), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWhitelists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        TextView txt_label;
        CheckBox chk_app;

        ViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.row_white_list_add_img_icon);
            txt_label = itemView.findViewById(R.id.row_white_list_add_txt_label);
            chk_app = itemView.findViewById(R.id.row_white_list_add_chk);
        }
    }
}
