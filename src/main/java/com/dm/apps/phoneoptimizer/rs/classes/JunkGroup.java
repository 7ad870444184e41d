/*
 * Plain public fields the caller fills; mSize is whatever the caller stores, and nothing here sums
 * mChildren into it.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One group of the junk list with its entries and their total size. A group starts checked, so
 * its size counts toward the total until it is unchecked.
 */
public class JunkGroup {
    public String mName;
    public long mSize;
    public ArrayList<JunkInfo> mChildren;
    public boolean mChecked = true;
    public Drawable img;
}
