/*
 * Tests the update download against an in-process HTTP server that serves a fixed body and records
 * each request's Range header. Each test can then check both the file written to a temporary
 * folder and the byte range the downloader asked for. Each DownloadManager2 gets a listener that
 * collects the reported sizes and finished file names. The network type is faked through
 * Robolectric's ConnectivityManager shadow and is set to Wi-Fi before every test.
 */
package com.tallario.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The update download: resumable, Wi-Fi only, its progress kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 40000 bytes, enough that the resume case can seed 30000 and leave 10000 to fetch.
     */
    private final byte[] body = new byte[40000];
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads and
     * clears it; a request with no Range header is stored as an empty string.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String url;
    private Application app;
    private final List<String> finished = new ArrayList<String>();
    private final List<Long> sizes = new ArrayList<Long>();

    @Before
    public void serve() throws Exception {
        // Byte i is (byte)(i * 31), so a misplaced, doubled or missing chunk changes the file and
        // fails the byte-for-byte comparisons.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port; the url is built later from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            int from = 0, to = body.length - 1;
            if (range != null) {
                // Expects both ends, as in bytes=30000-39999, which gives from 30000, to 39999 and
                // a 10000-byte answer.
                String[] parts = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(parts[0]);
                to = Integer.parseInt(parts[1]);
            }
            // 206 whenever a range was asked for, else 200 with the whole body; the declared
            // length is always to - from + 1.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        app = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Replaces the active network with a connected one of the given type; the mobile-data case
     * relies on this to hold the download back.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private DownloadManager2 manager(String name) {
        // Id 1, the temporary folder and the same url match the DownloadTask that the resume case
        // builds by hand, so both share one stored progress.
        DownloadManager2 manager = new DownloadManager2(1, folder.getRoot().getPath(), name, url, app);
        manager.setListener(new DownloadManager2.DownloadListener2() {
            @Override public void onSizeKnown(long size) { sizes.add(size); }
            @Override public void onProgress(long progress) { }
            @Override public void onFinished(String fileName) { finished.add(fileName); }
        });
        return manager;
    }

    /** Runs the main looper until the download reports its end, or the time is up. */
    private void runUntilFinished(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!finished.isEmpty()) {
                // After the first finish, waits 100 ms and idles once more, so a second, late
                // onFinished would still land in the list and fail the exactly-once assertions.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsTheWholeFileOnWifiAndReportsTheEndOnce() throws Exception {
        manager("app2.apk").start();
        runUntilFinished(10000);
        // Exactly one size report, of the full 40000 bytes.
        assertEquals(Collections.singletonList((long) body.length), sizes);
        assertEquals(Collections.singletonList("app2.apk"), finished);
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "app2.apk").toPath()));
        // Even a fresh download sends an explicit range from 0 to 39999 rather than leaving the
        // header out.
        assertEquals("bytes=0-" + (body.length - 1), ranges.get(ranges.size() - 1));
    }

    @Test
    public void resumesFromTheStoredProgressWithTheFullSize() throws Exception {
        // Seeds a half-done state under id 1: prepare() runs first, then 30000 real bytes are
        // written to the file and updateProgress records 30000 as done.
        DownloadTask task = new DownloadTask(1, url, folder.getRoot().getPath(), "app2.apk", app, new Handler());
        task.prepare();
        try (RandomAccessFile raf = new RandomAccessFile(new File(folder.getRoot(), "app2.apk"), "rw")) {
            raf.write(body, 0, 30000);
        }
        task.updateProgress(0, 30000, url);

        manager("app2.apk").start();
        runUntilFinished(10000);
        // The reported size stays the full 40000, not the 10000 left, while only bytes 30000 to
        // 39999 are requested.
        assertEquals(Collections.singletonList((long) body.length), sizes);
        assertEquals("bytes=30000-" + (body.length - 1), ranges.get(ranges.size() - 1));
        assertEquals(Collections.singletonList("app2.apk"), finished);
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "app2.apk").toPath()));
    }

    @Test
    public void aFinishedDownloadCanBeRestartedAndDownloadsAgain() throws Exception {
        DownloadManager2 manager = manager("app2.apk");
        manager.start();
        runUntilFinished(10000);
        assertEquals(Collections.singletonList("app2.apk"), finished);

        finished.clear();
        ranges.clear();
        // restart() on a download that already ended must fetch again from byte 0 and report the
        // finish once more.
        manager.restart();
        runUntilFinished(10000);
        assertEquals(Collections.singletonList("app2.apk"), finished);
        assertEquals("bytes=0-" + (body.length - 1), ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "app2.apk").toPath()));
    }

    @Test
    public void waitsForWifiAndDropsTheFileOfAnOlderVersion() throws Exception {
        manager("app1.apk").start();
        runUntilFinished(10000);
        assertTrue(new File(folder.getRoot(), "app1.apk").exists());

        // Switches to mobile data before the second start, so the new download must not complete.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        finished.clear();
        ranges.clear();
        manager("app2.apk").start();
        runUntilFinished(1500);
        assertTrue(finished.isEmpty());
        // Starting the download for app2.apk removes the file of the earlier app1.apk, even
        // without Wi-Fi.
        assertFalse(new File(folder.getRoot(), "app1.apk").exists());
        // On mobile data only one request is made, without a Range header, and no ranged request
        // follows within 1.5 s.
        assertEquals(Collections.singletonList(""), ranges);
        // The file already has the full 40000-byte length though nothing finished, so its length
        // alone does not mean the download is complete.
        assertEquals(body.length, new File(folder.getRoot(), "app2.apk").length());
    }
}
