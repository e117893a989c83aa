/*
 * Deletes files or whole folders recursively and reports success by checking the disk afterwards,
 * rather than trusting the delete call.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import com.evdarix.lib.mlkc.client.AppClient;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Removes downloaded files and folders.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /** Deletes a file or a folder with its content; true when nothing is left there. */
    public static boolean deletePath(AppClient client, String path) {
        return deleteFile(client, new File(path));
    }

    public static boolean deleteFile(AppClient client, File file) {
        // deleteQuietly swallows every error, so success is judged only by whether the path exists
        // afterwards. A path that never existed also gives true.
        FileUtils.deleteQuietly(file);
        return !file.exists();
    }
}
