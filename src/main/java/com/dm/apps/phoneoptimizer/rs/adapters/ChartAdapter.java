/*
 * getCount is the list's size, so the pager asks getItem only for indexes below it; an empty list
 * shows no page rather than failing.
 */
package com.dm.apps.phoneoptimizer.rs.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter for chart pages on the charge-history screen, one fragment per page in order.
 * The screen builds it but holds its single chart in its own layout, so it has no pages yet.
 */
public class ChartAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages = new ArrayList<>();

    public ChartAdapter(FragmentManager fragment_manager) {
        // Only the shown page's fragment is resumed; neighbouring pages kept by the pager stay
        // started.
        super(fragment_manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
