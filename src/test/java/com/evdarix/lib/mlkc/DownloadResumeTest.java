/*
 * Starts a DownloadTask over a file whose first 1234 bytes are already on disk. The local server
 * either honours the Range header, answering 206 with the remaining bytes, or ignores it and sends
 * the whole file with a 200. Either way the file must end up identical to the server's 10 000
 * bytes, so a resumed answer is appended and a whole answer overwrites.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.download.DownloadManager;
import com.evdarix.lib.mlkc.utilities.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** A download that finds part of its file on disk asks only for the rest, and keeps a whole answer whole. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

    @Test
    public void resumesFromThePartialFileWithRange() throws Exception {
        assertEquals("bytes=1234-", downloadOverAPartialFile(true));
    }

    @Test
    public void aServerThatIgnoresTheRangeHasItsWholeFileWrittenFromTheStart() throws Exception {
        downloadOverAPartialFile(false);
    }

    /** Downloads a file of which 1234 bytes are on disk; returns the Range header asked for. */
    private static String downloadOverAPartialFile(boolean honoursRange) throws Exception {
        final byte[] content = new byte[10_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        final AtomicReference<String> range = new AtomicReference<>();
        try (TestServer server = new TestServer(exchange -> {
            String header = exchange.getRequestHeaders().getFirst("Range");
            range.set(header);
            // For example, bytes=1234- becomes 1234. With honoursRange false, the start is 0 and
            // all 10 000 bytes go out with status 200.
            int from = header == null || !honoursRange ? 0 : Integer.parseInt(header.replaceAll("bytes=(\\d+)-", "$1"));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            // Resuming from 1234 gives a 206 with 8766 bytes, which together with the 1234 on disk
            // make 10 000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, content.length - from);
            }
        })) {
            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            folder.mkdirs();
            Files.write(new File(folder, "issue.zip").toPath(), Arrays.copyOf(content, 1234));

            AppClient client = new AppClient(RuntimeEnvironment.getApplication());
            final DownloadTask task = DownloadManager.getInstance().addTask(client,
                    DownloadManager.parseUrl(server.url("/files/issue.zip")), folder.getPath(), "issue.zip");
            long deadline = System.currentTimeMillis() + 10_000;
            // Polls the status every 20 ms while it stays 0, for at most 10 s, and then expects 2.
            while (task.getStatus() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(2, task.getStatus());
            // Had the whole answer been appended to the partial file, the file would hold 11 234
            // bytes and this comparison would fail.
            assertArrayEquals(content, Files.readAllBytes(new File(folder, "issue.zip").toPath()));
            assertEquals(content.length, task.getDownloadedBytes());
            return range.get();
        }
    }
}
