/*
 * A BaseAdapter over a caller-owned list of ProcessDetails using the view-holder pattern: a holder
 * is made once per inflated row, stored as the row's tag, and rebound on every getView. The
 * adapter never changes the list or any selection itself. Screens toggle
 * ProcessDetails.setSelected through the tag, and the check box follows only when getView binds
 * again.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.R;
import com.dm.apps.phoneoptimizer.rs.classes.ProcessDetails;

import java.util.ArrayList;

/**
 * Rows of running apps: icon, label and a check box showing whether the app is selected. Each row
 * view carries its ListViewItem as tag, which the screens read on a tap.
 */
public class RunningProcessAdapters {

    /**
     * Holds one row's views plus the ProcessDetails it last showed; the views are found once, and
     * the details are replaced on each bind.
     */
    public static class ListViewItem {
        public ProcessDetails detailProcess;
        public ImageView iconProcess;
        public TextView labelProcess;
        public CheckBox iconCheck;
    }

    public static class ProcessListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<ProcessDetails> list;

        public ProcessListAdapter(Context context, ArrayList<ProcessDetails> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // Reads the live list, so entries the caller adds or removes show up once the list
            // view is told the data changed.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder a new row gets; subclasses hand out their own holder type.
         */
        protected ListViewItem NewListViewItem() {
            return new ListViewItem();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItem item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_running_process, parent, false);
                // The factory call lets a subclass hand out its own holder type without copying
                // getView.
                item = NewListViewItem();
                item.iconProcess = convertView.findViewById(R.id.row_running_process_img_icon);
                item.labelProcess = convertView.findViewById(R.id.row_running_process_txt_label);
                item.iconCheck = convertView.findViewById(R.id.row_running_process_chk);
                convertView.setTag(item);
            } else {
                item = (ListViewItem) convertView.getTag();
            }
            // Refreshed on every bind, recycled rows included, so a tap that reads the tag gets
            // the entry now shown, not the one first inflated there.
            item.detailProcess = list.get(position);
            item.iconProcess.setImageDrawable(item.detailProcess.getIcon());
            item.labelProcess.setText(item.detailProcess.getLabel());
            item.iconCheck.setChecked(item.detailProcess.getSelected());
            return convertView;
        }
    }
}
