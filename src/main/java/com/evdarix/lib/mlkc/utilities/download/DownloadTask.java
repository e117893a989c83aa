/*
 * Base for a download that runs on its own thread and reports every change to its observers. The
 * constructor prepares the target folder. Subclasses implement run, split the work into
 * DownloadPart threads that each call addProgress, and move the integer status through setStatus,
 * which each running loop checks in order to stop. Observers are notified on whichever thread made
 * the change.
 */
package com.evdarix.lib.mlkc.utilities.download;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.helpers.CacheCleaner;

public abstract class DownloadTask extends Observable implements Runnable {

    protected final URL url;
    protected final String fileName;
    protected final int type;
    protected final AppClient client;
    /**
     * Parts of this download; each part starts its own thread as soon as it is constructed.
     */
    protected final ArrayList<DownloadPart> parts = new ArrayList<>();
    protected String folder;
    /**
     * Stays -1 until a response reveals the size.
     */
    protected long totalSize;
    // 0 while running, 2 when finished, 4 after an error
    protected int status;
    protected long downloadedBytes;

    protected DownloadTask(AppClient client, URL url,
                           String folder, int type, String fileName) {
        this.client = client;
        this.url = url;
        this.folder = folder;

        // A trailing slash lets folder + fileName form the file path.
        if (!this.folder.endsWith("/"))
            this.folder += "/";

        this.type = type;

        File destinationFolder = new File(this.folder);

        if (!destinationFolder.isDirectory()) {
            // A plain file sitting where the folder should be is deleted before the directories
            // are created.
            if (destinationFolder.isFile()) {
                CacheCleaner.deletePath(this.client, this.folder);
            }
            destinationFolder.mkdirs();
        }

        this.fileName = fileName;
        totalSize = -1;
        status = 0;
        downloadedBytes = 0;
    }

    /**
     * Besides the commented values, queue sets 1, pause 3, markError 5 and markCancelled 6; any
     * value other than 0 makes running part loops stop after their current read.
     */
    public void queue() {
        setStatus(1);
    }

    /**
     * Sets 0 before starting a new thread that runs run() again, so the subclass sees a running
     * status.
     */
    public void resume() {
        setStatus(0);
        startThread();
    }

    protected void markError() {
        setStatus(5);
    }

    protected void markCancelled() {
        setStatus(6);
    }

    public void pause() {
        setStatus(3);
    }

    public String getUrlString() {
        return url.toString();
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolder() {
        return folder;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
        notifyChanged();
    }

    protected void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Synchronized because several part threads may add at once; a negative size takes bytes back
     * off the count.
     */
    protected synchronized void addProgress(int size) {
        downloadedBytes += size;
        notifyChanged();
    }

    protected void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    protected abstract class DownloadPart implements Runnable {

        protected final int index;
        protected final URL url;
        protected final String filePath;
        protected final long size;
        protected long offset;
        protected Thread thread;
        protected boolean done;

        public DownloadPart(int index, URL url, String filePath, long offset, long size) {
            this.index = index;
            this.url = url;
            this.filePath = filePath;
            this.offset = offset;
            this.size = size;
            done = false;
            startThread();
        }

        public boolean isDone() {
            return done;
        }

        /**
         * Replaces the stored thread, so join waits for the latest start of this part.
         */
        public void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public void join() throws InterruptedException {
            if (thread != null)
                thread.join();
        }
    }
}
