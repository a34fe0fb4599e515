/*
 * Starts a local HTTP server whose handler sends half of a 64 KB body and then blocks on a latch,
 * which keeps the download mid-transfer long enough to pause it. The test polls the download's
 * status, releases the latch, resumes, and checks that the second request carried a Range header
 * and that the file matches the body byte for byte.
 */
package com.mellario.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A download runs to the file, and a paused one resumes where it stopped (an HTTP range). */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final byte[] mBody = new byte[64 * 1024];
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private String mRange;
    private HttpServer mServer;

    private String serve() throws Exception {
        // The fill i*31 makes neighbouring bytes differ, so the final comparison checks byte order
        // and not only length.
        for (int i = 0; i < mBody.length; i++) {
            mBody[i] = (byte) (i * 31);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/theme.sky", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Stripping every non-digit turns an open range such as "bytes=32768-" into 32768, the
            // offset to send from; without the header the body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            mRange = range;
            exchange.sendResponseHeaders(range == null ? 200 : 206, mBody.length - from);
            OutputStream out = exchange.getResponseBody();
            int half = mBody.length / 2;
            // A request starting below half (32768) gets bytes up to 32767 and then waits up to 10
            // seconds on the latch before the rest.
            if (from < half) {
                out.write(mBody, from, half - from);
                out.flush();
                try {
                    mRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                from = half;
            }
            out.write(mBody, from, mBody.length - from);
            out.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/theme.sky";
    }

    @After
    public void stop() {
        mRelease.countDown();
        mServer.stop(0);
    }

    /**
     * Polls up to 500 times every 20 ms, about 10 seconds; for status 2 it also needs
     * mCurrentBytes above 0, so the pause comes after some data has arrived.
     */
    private static DownloadManager.Info await(DownloadManager dm, long id, int status) throws Exception {
        for (int i = 0; i < 500; i++) {
            DownloadManager.Info info = dm.getInfos(new long[] { id }).get(0);
            if (info.mStatus == status && (status != 2 || info.mCurrentBytes > 0)) {
                return info;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("status " + status + " never came");
    }

    @Test
    public void pausedDownloadResumesFromWhereItStopped() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "themes/1/theme.sky");
        DownloadManager dm = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        long id = dm.enqueue(new DownloadManager.Request(serve(), file.getPath()));

        await(dm, id, 2);
        dm.pause(id);
        assertEquals(4, dm.getInfos(new long[] { id }).get(0).mStatus);
        // With no executor set, the server runs exchanges on its single dispatcher thread, so the
        // stalled first exchange must be released before resume or the ranged request waits behind
        // it.
        mRelease.countDown();

        dm.resume(id);
        DownloadManager.Info done = await(dm, id, 8);
        assertTrue(mRange, mRange != null && mRange.startsWith("bytes="));
        // The resumed 206 response announces only the remaining bytes, so this checks that the
        // total stays at the full 65536.
        assertEquals(mBody.length, done.mTotalBytes);
        assertArrayEquals(mBody, Files.readAllBytes(file.toPath()));
    }
}
