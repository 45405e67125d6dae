// Stand-in for the NetEase live player SDK's StorageManager (the SDK is not available; see the class comment).
package com.netease.neliveplayer.util.storage;

import android.os.Environment;

/**
 * Stand-in for the NetEase live player SDK's StorageManager: checks, before a log file is
 * written, that storage can be written to.
 */
public class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** True when external storage is mounted writable. */
    public boolean checkStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
