/*
 * Thin subclasses that reuse the row layout, binding and tag scheme of RunningProcessAdapters
 * under the battery screen's own type names.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.content.Context;

import com.dm.apps.phoneoptimizer.rs.classes.ProcessDetails;

import java.util.ArrayList;

/**
 * The battery screen's running-app rows: the same rows and holder as RunningProcessAdapters,
 * under the names that screen uses.
 */
public class BatteryProcessAdapters {

    public static class ListViewItem extends RunningProcessAdapters.ListViewItem {
    }

    public static class RunningProcessAdapter extends RunningProcessAdapters.ProcessListAdapter {

        public RunningProcessAdapter(Context context, ArrayList<ProcessDetails> list) {
            super(context, list);
        }

        @Override
        protected RunningProcessAdapters.ListViewItem NewListViewItem() {
            return new ListViewItem();
        }
    }
}
