/*
 * Deletes the junk the cleaner found and measures folders, walking java.io.File trees recursively.
 * CleanJunkInfos descends through a checked JunkInfo tree and hands each path it reaches to
 * DeleteFile. DeleteFile empties a folder through DeleteContents before removing the folder
 * itself. freeAllAppsCache calls DeleteContents directly, so the cache folders themselves remain.
 * The result of File.delete is not checked, so a walk carries on past anything it cannot remove.
 */
package com.dm.apps.phoneoptimizer.rs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;

import com.dm.apps.phoneoptimizer.rs.classes.JunkInfo;

import java.io.File;

/**
 * Sizes and deletions for the junk cleaner.
 */
public class CleanUtil {

    public static String formatShortFileSize(Context context, long number) {
        return Formatter.formatShortFileSize(context, number);
    }

    /**
     * Deletes the entry's file, or the files of its children, when checked. An unchecked entry
     * and its files stay.
     */
    public static void CleanJunkInfos(JunkInfo info) {
        // An unchecked parent stops the walk, so its children stay even when they are checked;
        // under a checked parent, each child is tested again on its own flag.
        if (!info.mChecked) {
            return;
        }
        if (info.mChildren != null) {
            for (JunkInfo child : info.mChildren) {
                CleanJunkInfos(child);
            }
        }
        if (info.mPath != null) {
            DeleteFile(new File(info.mPath));
        }
    }

    /**
     * Empties the caches this app may delete: its own, and each app's external cache folder that
     * storage lets it write. Other apps' internal caches are only freed by the system itself. The
     * caller posts its own finish message to the handler.
     */
    public static void freeAllAppsCache(Context context, Handler handler) {
        DeleteContents(context.getCacheDir());
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Every installed package is tried; a folder that is missing or unreadable gives
            // listFiles null and is passed over.
            DeleteContents(getExternalCacheDir(app.packageName));
        }
    }

    /**
     * An app's cache folder on external storage: Android/data/[package]/cache.
     */
    public static File getExternalCacheDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /**
     * The bytes of all readable files under the folder.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are summed recursively; a folder that listFiles cannot read returns null
                // and adds 0.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static void DeleteContents(File dir) {
        // A null folder, or one whose listing fails, is left alone.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                DeleteFile(file);
            }
        }
    }

    private static void DeleteFile(File file) {
        // A folder is emptied first because File.delete removes only empty folders.
        if (file.isDirectory()) {
            DeleteContents(file);
        }
        file.delete();
    }
}
