/*
 * Implementers that update views must hand each call over to the main thread, because none of the
 * calls arrives there.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import java.util.ArrayList;

/**
 * Reports a junk scan: its start, each entry as it is found, and the found entries at the end.
 * The calls come from the scanning thread.
 */
public interface IScanCallback {
    void onBegin();

    void onProgress(JunkInfo info);

    void onFinish(ArrayList<JunkInfo> infos);
}
