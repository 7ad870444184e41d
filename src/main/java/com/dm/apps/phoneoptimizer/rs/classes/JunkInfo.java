/*
 * Plain public-field record; mIsChild marks an entry nested under another, and mSize is set by the
 * caller, never summed here from mChildren.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One junk entry: an app's cache, a junk file, or a group of files of one kind (then mChildren
 * holds the files and mSize their total). Entries start checked and visible.
 */
public class JunkInfo {
    public String name;
    public Drawable img;
    public String mPackageName;
    public String mPath;
    public long mSize;
    public ArrayList<JunkInfo> mChildren;
    public boolean mIsChild;
    public boolean mIsVisible = true;
    public boolean mChecked = true;
}
