/*
 * Downloads one URL over HTTP into folder + fileName, resuming from bytes already on disk. The
 * constructor starts a thread running run, which can first send a HEAD request for the size. It
 * then creates one RangeDownloadPart on the first run or restarts unfinished parts on a resume,
 * joins them, and sets status 2 if nothing changed it. The part requests a byte range and writes
 * each block into the file at its offset, reporting it through addProgress.
 */
package com.evdarix.lib.mlkc.utilities.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.StorageUtils;
import com.evdarix.lib.mlkc.utilities.helpers.CacheCleaner;

public final class HttpDownloadTask extends DownloadTask {

    private static final String TAG = HttpDownloadTask.class.getSimpleName();

    /**
     * When true, run first sends a HEAD request to learn the size; false skips that request and
     * leaves totalSize to be set from the part's response.
     */
    private boolean checkHead = false;

    public HttpDownloadTask(AppClient client, URL url, String folder, int type, String fileName) {
        super(client, url, folder, type, fileName);
        startThread();
    }

    /**
     * Status 4 stops the part's read loop and keeps run from marking the task finished.
     */
    private void logError(String errorMsg) {
        Logger.error(TAG, "Error " + errorMsg);
        setStatus(4);
    }

    @Override
    public void run() {
        HttpURLConnection urlconnection = null;

        try {
            //get original file size
            Logger.debug(TAG, "Download url: " + url.toString());

            if (checkHead) {
                urlconnection = (HttpURLConnection) url.openConnection();

                urlconnection.setRequestMethod("HEAD");
                urlconnection.setConnectTimeout(10000);
                urlconnection.connect();

                // Any non-2xx code sets status 4, so the later status check skips the download.
                if (urlconnection.getResponseCode() / 100 != 2) {
                    logError("response code: " + urlconnection.getResponseCode());
                }

                int length = urlconnection.getContentLength();

                if (length < 1) {
                    logError("contentLength: " + length);
                }

                urlconnection.disconnect();

                if (totalSize == -1) {
                    totalSize = length;
                    notifyChanged();

                    Logger.debug(TAG, "File size: " + totalSize);
                }
            }

            // Downloads only while running; a status set by an error, pause or cancel skips this
            // block.
            if (status == 0) {
                //check for first parts or start it
                if (parts.size() == 0) {
                    long startFirstByte = 0;

                    File downFile = new File(folder + fileName);
                    // Resume support: bytes already on disk become the start offset and count as
                    // downloaded. Example: a 1000000-byte file gives startFirstByte 1000000 and a
                    // Range of bytes=1000000-.
                    if (downFile.exists()) {
                        startFirstByte = downFile.length();

                        // A length of exactly 4096, or one equal to the known total, restarts from
                        // zero; while totalSize is still -1, only the 4096 case applies.
                        if (startFirstByte == 4096
                                || startFirstByte == getTotalSize())
                            startFirstByte = 0;

                        if (startFirstByte == 0) {
                            CacheCleaner.deleteFile(this.client, downFile);
                        }

                        downloadedBytes = startFirstByte;
                    }

                    Logger.debug(TAG, "startFirstByte: " + startFirstByte);

                    // Size 0 asks for an open-ended range from the offset to the end of the file.
                    RangeDownloadPart part = new RangeDownloadPart(1,
                            url, folder + fileName, startFirstByte, 0);
                    parts.add(part);
                } else {
                    // On a resume the same part objects restart from their advanced offsets;
                    // finished parts are left alone.
                    for (int i = 0; i < parts.size(); i++) {
                        DownloadPart part = parts.get(i);
                        if (!part.isDone()) {
                            part.startThread();
                        }
                    }
                }

                for (int i = 0; i < parts.size(); i++) {
                    DownloadPart part = parts.get(i);
                    part.join();
                }

                if (status == 0)
                    setStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(e.getMessage());
        } finally {
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }
    }

    private class RangeDownloadPart extends DownloadPart {

        public RangeDownloadPart(int index, URL url, String filePath, long offset, long size) {
            super(index, url, filePath, offset, size);
        }

        @Override
        public void run() {
            BufferedInputStream inputStream = null;
            RandomAccessFile out = null;

            try {
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();

                // The range end is taken from the size field; size 0 gives the open form
                // "offset-".
                String bytes = offset + "-" + size;

                if (size == 0)
                    bytes = offset + "-";

                urlconnection.setRequestProperty("Range", "bytes=" + bytes);

                Logger.debug(TAG, "Bytes: " + bytes);

                urlconnection.connect();

                if (urlconnection.getResponseCode() / 100 != 2) {
                    logError("download response: " + urlconnection.getResponseCode());
                }

                // A server that ignores the range answers 200 with the whole file, which is then
                // written from the start.
                if (offset > 0 && urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Example: offset 1000000 with status 200 takes 1000000 back off
                    // downloadedBytes, and writing restarts at byte 0.
                    addProgress((int) -offset);
                    offset = 0;
                }

                // For a 206 answer this is the remaining length, not the file's total.
                int length = urlconnection.getContentLength();
                File destinationFolder = new File(folder);

                if (length < 1) {
                    logError("contentLength: " + length);
                } else if (length > destinationFolder.getFreeSpace()) {
                    if (StorageUtils.isRemovable(destinationFolder) && StorageUtils.isWritable(destinationFolder)) {
                        markCancelled();
                    } else {
                        markError();
                    }
                }

                // Example: offset 1000000 plus a remaining length of 4000000 gives totalSize
                // 5000000.
                if (totalSize == -1) {
                    totalSize = offset + length;
                    notifyChanged();

                    Logger.debug(TAG, "File size: " + totalSize);
                }

                inputStream = new BufferedInputStream(urlconnection.getInputStream());

                Logger.debug(TAG, "Download start byte: " + offset);

                // Mode rw creates the file if it is missing and keeps existing bytes; seeking to
                // offset continues after them.
                out = new RandomAccessFile(filePath, "rw");
                out.seek(offset);

                byte[] buffer = new byte[4096];
                int len;

                // Status is checked before each read of up to 4096 bytes, so a pause or error
                // stops the copy after the current block; offset moves with each write, so a
                // restart resumes from there.
                while (status == 0 && (len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, len);

                    offset += len;
                    addProgress(len);
                }

                // A part stopped by another status stays not done, so a later resume restarts it.
                if (status == 0)
                    done = true;

            } catch (IOException e) {
                logError(e.getLocalizedMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Logger.warn(TAG, ex.getLocalizedMessage());
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.debug(TAG, e.getLocalizedMessage());
                    }
                }
            }

            Logger.debug(TAG, "End thread " + index);
        }
    }
}
