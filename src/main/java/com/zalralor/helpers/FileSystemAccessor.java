package com.zalralor.helpers;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes the app's cached objects, one file each in the cache directory.
 */
public class FileSystemAccessor {
    public static final String TAG = FileSystemAccessor.class.getName();

    private static final FileSystemAccessor instance = new FileSystemAccessor();

    public static FileSystemAccessor get() {
        return instance;
    }

    /**
     * Serializes obj to the cache file called name.
     * @return true on success
     */
    public synchronized boolean putObjectToFile(String name, Object obj) {
        File file = new File(App.get().getCacheDir(), name);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, Strings.build("Cannot write ", file), e);
            return false;
        }
    }
}
