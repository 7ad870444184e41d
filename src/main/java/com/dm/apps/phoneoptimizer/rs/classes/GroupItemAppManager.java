/*
 * Plain holder that the app manager screen fills through setters and the adapter reads through
 * getters.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One expandable group of the app manager list: its title, its type (0 user apps, 1 system apps),
 * its apps and the number of apps counted into it.
 */
public class GroupItemAppManager {

    String title;
    int type;
    /**
     * Starts as an empty list, so a group with no setItems call reports zero children instead of
     * throwing.
     */
    List<ApplicationInfo> items = new ArrayList<>();
    /**
     * Kept apart from items.size(); the group header shows it as set.
     */
    int total;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ApplicationInfo> getItems() {
        return items;
    }

    public void setItems(List<ApplicationInfo> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
