package com.selbeto.xsdk.downloadmanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyletec.html.WebActivity;
import com.cyletec.html.components.SWebView;
import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.host.FileServer;
import com.selbeto.xsdk.downloadmanager.core.DownloadConfig;
import com.selbeto.xsdk.downloadmanager.core.DownloadUIManager;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManagerTest extends AppTest {
    private FileServer files;

    @Before
    public void serve() throws Exception {
        files = new FileServer();
    }

    @After
    public void stopServing() {
        files.stop();
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Waits for the finished file to be opened. */
    private static void assertOpened() {
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = nextStarted()) != null));
        Intent intent = started[0];
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.ixretia.tagphoto.fileProvider", intent.getData().getAuthority());
    }

    /** D1, D5: a page's download, once confirmed, lands in the Cache download folder; its dialog pauses and resumes it; the file is opened. */
    @Test
    public void webDownloadPausesResumesAndOpensTheFile() throws Exception {
        byte[] data = bytes(200_000);
        String url = files.put("big.bin", data);
        files.hold("big.bin");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(host, files.put("page.html", "<html></html>".getBytes()), true);
        WebActivity activity = start(WebActivity.class, shadowOf(host).getNextStartedActivity());
        SWebView webView = activity.findViewById(com.cyletec.html.R.id.webview);
        webView.setDownloadListener(new WebDownloadListener(activity));
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent/1.0",
                "attachment; filename=\"big.bin\"", "application/octet-stream", data.length);
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String message = ((TextView) question.findViewById(R.id.uikit_dialog_message)).getText().toString();
        assertTrue(message, message.startsWith("是否下载big.bin？("));
        question.findViewById(R.id.uikit_dialog_positive).performClick();

        File target = new File(Cache.getRealFilePath("download/big.bin"));
        File partial = new File(target.getPath() + ".tmp");
        assertTrue(waitFor(() -> partial.length() == data.length / 2));
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        Button pause = progress.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("暂停", pause.getText().toString());
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        files.release();
        settle();
        assertEquals(data.length / 2, partial.length());
        assertFalse(target.exists());

        pause.performClick();
        assertOpened();
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(Collections.singletonList("bytes=" + data.length / 2 + "-"), files.ranges);
        assertFalse(progress.isShowing());
        assertEquals("下载完成：big.bin", ShadowToast.getTextOfLatestToast());
    }

    /** D4: a paused download is saved; at the next start the provider's set-up restores and finishes it. */
    @Test
    public void savedDownloadIsRestoredAtStart() throws Exception {
        // The app's own start-up restore has run, with nothing saved yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        byte[] data = bytes(120_000);
        String url = files.put("saved.bin", data);
        files.hold("saved.bin");
        File target = new File(Cache.createDownloadFile("saved.bin"));
        DownloadConfig download = DownloadConfig.newDownloadConfig().context(app()).url(url)
                .path(target.getPath(), false).create();
        download.start();
        assertTrue(waitFor(() -> new File(target + ".tmp").length() == data.length / 2));
        download.pause();
        assertTrue(waitFor(() -> Cache.readString("downloadStatus", "").contains("\"status\":2")));
        files.release();

        // A new process: nothing in memory, and the provider starts as the app does.
        DownloadUIManager.mDownloadBeanList.clear();
        Robolectric.buildContentProvider(Utils.FileProvider4html.class).create(app().getPackageManager()
                .resolveContentProvider("com.ixretia.tagphoto.fileProvider", PackageManager.GET_META_DATA));
        assertOpened();
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(Collections.singletonList("bytes=" + data.length / 2 + "-"), files.ranges);
    }

    /** D3, D2: the blocking downloads return the saved file's path, or null for a missing file. */
    @Test
    public void blockingDownloadsReturnThePath() throws Exception {
        byte[] data = bytes(50_000);
        String url = files.put("doc.txt", data);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<String> doc = worker.submit(() -> FileUtils.download(app(), url));
        assertTrue(waitFor(doc::isDone));
        assertEquals(Cache.createDownloadFile("doc.txt"), doc.get());
        assertArrayEquals(data, Files.readAllBytes(new File(doc.get()).toPath()));

        Future<String> missing = worker.submit(() -> FileUtils.download(app(), url.replace("doc.txt", "none.txt")));
        assertTrue(waitFor(missing::isDone));
        assertNull(missing.get());

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = files.put("pic.png", png.toByteArray());
        Future<String> saved = worker.submit(() -> FileUtils.saveToGallery(app(), picture, "pic.png"));
        assertTrue(waitFor(saved::isDone));
        assertEquals(Cache.createGalleryFile("pic.png"), saved.get());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(saved.get()).toPath()));
        worker.shutdown();
    }

    /** D5: a download the server refuses sends the user to the permission page; offline it says so. */
    @Test
    public void failedDownloadTellsTheUser() {
        String missing = files.put("x", new byte[0]).replace("/x", "/none.bin");
        String path = Cache.createDownloadFile("none.bin");
        DownloadConfig.newDownloadConfig().context(app()).showInfo(false).url(missing).path(path, false).create().start();
        assertTrue(waitFor(() -> "下载出错，请开启存储权限".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadConfig.newDownloadConfig().context(app()).showInfo(false).url(missing).path(path, false).create().start();
        assertTrue(waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
    }
}
