/*
 * Serves in-memory files over HTTP on the loopback address at a free port, one handler answering
 * every path from a name-to-bytes map. A "Range: bytes=N-" request is recorded in ranges and
 * answered 206 with the bytes from N on. After hold(name), the first full request for that file
 * sends half its bytes, then blocks on a latch until release() or 20 seconds, and sends the rest.
 * stop() releases that latch before shutting the server down.
 */
package com.ixretia.tagphoto.host;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Files served on 127.0.0.1 for the tests, with byte ranges ("Range: bytes=N-" gets 206). A held
 * file's first full answer stops after half its bytes until release().
 */
public class FileServer {
    /**
     * Every Range header received, in arrival order, so a test can check how a client resumed.
     */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    /**
     * The latch opens once and stays open, so after release() any later held file is sent without
     * a pause.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private final HttpServer mServer;
    /**
     * Volatile because handler threads read and clear it while the test thread sets it.
     */
    private volatile String mHeld;

    public FileServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so a held answer blocked on the latch
        // does not stall other requests.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Serves bytes at /name and returns its URL. */
    public String put(String name, byte[] bytes) {
        mFiles.put("/" + name, bytes);
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name;
    }

    public void hold(String name) {
        mHeld = "/" + name;
    }

    public void release() {
        mRelease.countDown();
    }

    public void stop() {
        release();
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = mFiles.get(path);
        String range = exchange.getRequestHeaders().getFirst("Range");
        // For "bytes=100-" the offset is 100; a 300-byte file then gets a 206 answer declaring 200
        // bytes, sent from index 100.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null) {
            ranges.add(range);
        }
        // An unknown path gets 404, and the length -1 means no body is sent.
        exchange.sendResponseHeaders(bytes == null ? 404 : range != null ? 206 : 200,
                bytes == null ? -1 : bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null && range == null && path.equals(mHeld)) {
                // Cleared before writing, so only the first full answer for the held file pauses.
                mHeld = null;
                out.write(bytes, 0, bytes.length / 2);
                out.flush();
                // The remaining bytes are written whether the latch was released or the 20 seconds
                // ran out.
                mRelease.await(20, TimeUnit.SECONDS);
                out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            } else if (bytes != null) {
                out.write(bytes, from, bytes.length - from);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away (a paused download).
        }
        // Closing the exchange ends the response even when the client went away in the middle of
        // the write.
        exchange.close();
    }
}
