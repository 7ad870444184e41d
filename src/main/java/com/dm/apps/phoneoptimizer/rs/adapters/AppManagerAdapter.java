/*
 * Feeds an ExpandableListView from a list of GroupItemAppManager, where each group's children are
 * its ApplicationInfo list. Taps become listener calls with (group, child) positions, so the
 * caller can look the app up in its own list. The adapter keeps the caller's list by reference, so
 * after changing it the caller must call notifyDataSetChanged for the view to match. Icons and
 * labels are loaded from the PackageManager on every bind.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.apps.phoneoptimizer.rs.R;
import com.dm.apps.phoneoptimizer.rs.classes.GroupItemAppManager;

import java.util.List;

/**
 * Groups (title and count) of installed apps; each app row has an icon, name, package name and an
 * uninstall control. Row taps and uninstall taps go to the listener with the row's positions.
 */
public class AppManagerAdapter extends BaseExpandableListAdapter {

    Context mContext;
    List<GroupItemAppManager> mGroupItems;
    OnClickItemListener mListener;
    PackageManager mPackageManager;

    public interface OnClickItemListener {
        void onUninstallApp(int groupPosition, int childPosition);

        void onClickItem(int groupPosition, int childPosition);
    }

    public AppManagerAdapter(Context context, List<GroupItemAppManager> groupItems, OnClickItemListener listener) {
        mContext = context;
        mGroupItems = groupItems;
        mListener = listener;
        // Fetched once here and reused for every row's icon and label.
        mPackageManager = context.getPackageManager();
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the group's own list; the header's number comes from getTotal, which the caller
        // sets and which is not tied to this size.
        return mGroupItems.get(groupPosition).getItems().size();
    }

    @Override
    public GroupItemAppManager getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public ApplicationInfo getChild(int groupPosition, int childPosition) {
        return mGroupItems.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and hasStableIds is false, so the list does not rely on them to
        // track rows across changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_app_manager_group, parent, false);
        }
        GroupItemAppManager group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.row_app_manager_txt_title)).setText(group.getTitle());
        ((TextView) convertView.findViewById(R.id.row_app_manager_txt_count)).setText(String.valueOf(group.getTotal()));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_app_manager_child, parent, false);
        }
        ApplicationInfo info = getChild(groupPosition, childPosition);
        ((ImageView) convertView.findViewById(R.id.row_app_manager_img_icon)).setImageDrawable(info.loadIcon(mPackageManager));
        ((TextView) convertView.findViewById(R.id.row_app_manager_txt_name)).setText(info.loadLabel(mPackageManager));
        ((TextView) convertView.findViewById(R.id.row_app_manager_txt_package)).setText(info.packageName);
        // Listeners are set on every bind because rows are recycled: a reused view must report the
        // positions it now shows, not the ones it was built for.
        convertView.findViewById(R.id.row_app_manager_btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUninstallApp(groupPosition, childPosition);
            }
        });
        // The row consumes the tap itself, so the caller hears about it through onClickItem rather
        // than through the list's child-click callback.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickItem(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take focus and selection in the list.
        return true;
    }
}
