package com.ixretia.tagphoto.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
 * Files served on 127.0.0.1 for the tests, with byte ranges ("Range: bytes=N-" gets 206). A
 * file may be held: its first full answer stops after half the bytes until release().
 */
public class FileServer {
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private final HttpServer mServer;
    private volatile String mHeld;

    public FileServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.start();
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
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null) {
            ranges.add(range);
            from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            int half = bytes.length / 2;
            if (range == null && path.equals(mHeld)) {
                mHeld = null;
                out.write(bytes, 0, half);
                out.flush();
                mRelease.await(20, TimeUnit.SECONDS);
                out.write(bytes, half, bytes.length - half);
            } else {
                out.write(bytes, from, bytes.length - from);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away (a paused download).
        }
        exchange.close();
    }
}
