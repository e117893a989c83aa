/*
 * Keeps a single list of download tasks, created lazily by getInstance, and adds HTTP tasks to it.
 * parseUrl accepts only http or https strings with a non-trivial path.
 */
package com.evdarix.lib.mlkc.utilities.download;

import com.evdarix.lib.mlkc.client.AppClient;

import java.net.URL;
import java.util.ArrayList;

public class DownloadManager {

    private static DownloadManager instance;
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();

    protected DownloadManager() {
    }

    public ArrayList<DownloadTask> getTasks() {
        return tasks;
    }

    public DownloadTask addTask(AppClient client, URL url, String folder, String fileName) {
        // Type 1 is passed for every task, and HttpDownloadTask starts its download thread in its
        // constructor, so the task is already running when it is returned.
        DownloadTask task = new HttpDownloadTask(client, url, folder, 1, fileName);

        tasks.add(task);
        return task;
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    public static URL parseUrl(String url) {
        URL downloadUrl;

        if (url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://")) {
            try {
                downloadUrl = new URL(url);

                if (downloadUrl.getFile().length() >= 2)
                    return downloadUrl;
                else
                    return null;

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }
}
