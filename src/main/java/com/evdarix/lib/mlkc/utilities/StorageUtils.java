/*
 * Chooses a directory for a download of a given size and estimates that size from the server.
 * getStorageDir tries external app-specific directories, removable or not, and the app's private
 * files dir in an order set by isSDCard. It keeps only a directory that is writable and passes
 * hasEnoughSpace, and getRemoteFileSize supplies the size to check against.
 */
package com.evdarix.lib.mlkc.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Above API 20 the platform reports removability for each volume; older versions treat any
     * path without "emulated" as removable.
     */
    public static boolean isRemovable(File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            return Environment.isExternalStorageRemovable(file);

        return !file.getAbsolutePath().contains("emulated");
    }

    /**
     * Above API 20, writable means the volume's state is MEDIA_MOUNTED; older versions test
     * canRead and canWrite, and a SecurityException leaves false.
     */
    public static boolean isWritable(File file) {
        boolean isWritable = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            String state = Environment.getExternalStorageState(file);
            isWritable = state.equals(Environment.MEDIA_MOUNTED);
        } else {
            try {
                isWritable = file.canRead() && file.canWrite();
            } catch (SecurityException ignored) {
            }
        }

        return isWritable;
    }

    /**
     * Returns the first external files dir, in the order the platform lists them, that is
     * removable, writable and has room; null entries, which the platform gives for unavailable
     * volumes, are skipped.
     */
    private static File findRemovableStorage(Context context, int size) {
        File[] storageVolumes = ContextCompat.getExternalFilesDirs(context, null);
        for (File file : storageVolumes) {
            if (file != null && isRemovable(file) && isWritable(file) && hasEnoughSpace(size, file.getFreeSpace())) {
                return file;
            }
        }

        return null;
    }

    private static File findInternalStorage(Context context, int size) {
        File[] storageVolumes = ContextCompat.getExternalFilesDirs(context, null);
        for (File file : storageVolumes) {
            if (file != null && !isRemovable(file) && isWritable(file) && hasEnoughSpace(size, file.getFreeSpace())) {
                return file;
            }
        }

        return null;
    }

    public static File getStorageDir(Context context, int size, boolean isSDCard) {
        return isSDCard
                ? pickRemovableFirst(context, size)
                : pickInternalFirst(context, size);
    }

    /**
     * Order: removable volume, then non-removable external volume, then the private files dir;
     * returns null when none qualifies.
     */
    private static File pickRemovableFirst(Context context, int size) {
        File dir = findRemovableStorage(context, size);
        if (dir == null) {
            dir = findInternalStorage(context, size);
            if (dir == null) {
                // The app's private files dir is the last resort, kept only if it can be written
                // and has room; it is on no external volume, so it has no mounted state.
                dir = context.getFilesDir();
                if (dir != null
                    && (!dir.canWrite() || !hasEnoughSpace(size, dir.getFreeSpace()))) {
                    dir = null;
                }
            }
        }

        return dir;
    }

    /**
     * Order: non-removable external volume, then the private files dir, then a removable volume;
     * may return null.
     */
    private static File pickInternalFirst(Context context, int size) {
        File dir = findInternalStorage(context, size);
        if (dir == null) {
            dir = context.getFilesDir();
            if (dir == null
                    || !dir.canWrite() || !hasEnoughSpace(size, dir.getFreeSpace())) {
                dir = findRemovableStorage(context, size);
            }
        }

        return dir;
    }

    /**
     * Asks with a HEAD request and a 10-second connect timeout; a length of -1, as when the server
     * sends no Content-Length, or any IOException gives the 83886080-byte fallback.
     */
    public static int getRemoteFileSize(String url) {
        // 80 MB fallback when the size is unknown
        int result = 83886080;
        try {
            URL downloadUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setUseCaches(false);
            connection.connect();

            int length = connection.getContentLength();
            connection.disconnect();

            result = length != -1 ? length : 83886080;
        } catch (IOException e) {
            result = 83886080;
        }
        return result;
    }

    // Free space needed:
    // 2x file size + 10% file size
    private static boolean hasEnoughSpace(long fileSize, long freeSize) {
        // Needs strictly more than 2.1 times the size free: a 100 MB file needs over 210 MB.
        return 2 * fileSize + fileSize * .10 < freeSize;
    }
}
