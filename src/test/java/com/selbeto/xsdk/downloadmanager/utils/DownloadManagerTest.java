/*
 * Robolectric tests of the download utilities. Before each test a fresh local FileServer is
 * created, and it is stopped after the test, so every test serves its own bytes. Downloads are
 * driven through WebDownloadListener, DownloadConfig and the blocking FileUtils calls. The checks
 * cover the files written under the Cache folders, the dialogs, the toasts and the intents the app
 * starts. The pause and restore tests require a resumed transfer to send a single ranged request
 * that starts at the half already written to the ".tmp" file.
 */
package com.selbeto.xsdk.downloadmanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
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

    /**
     * Seeding Random with the size makes the content repeatable: the same size always yields the
     * same bytes, so a failing comparison can be reproduced.
     */
    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Waits for the finished file to be opened through the FileProvider. */
    private static void assertOpened(String name) {
        // The intent sits in a one-element array so the polling lambda can keep the intent it
        // finds; waitFor repeats the lambda until nextStarted returns an intent.
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = nextStarted()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The finished file must be exposed through the authority
        // com.ixretia.tagphoto.fileProvider under the path external/tagphoto/download/ followed by
        // the file name.
        assertEquals("content://com.ixretia.tagphoto.fileProvider/external/tagphoto/download/" + name,
                started[0].getData().toString());
    }

    /** Runs a blocking call on a background thread while the main looper runs. */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        // The blocking call runs on its own executor thread while waitFor keeps polling. If the
        // call threw, result.get rethrows the failure wrapped in an ExecutionException.
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        assertTrue(waitFor(result::isDone));
        return result.get();
    }

    /** D1, D5: a page's download, once confirmed, lands in the Cache download folder; its dialog pauses and resumes it; the file is opened. */
    @Test
    public void webDownloadPausesResumesAndOpensTheFile() throws Exception {
        byte[] data = bytes(200_000);
        String url = files.put("big.bin", data);
        // With the file held, the test expects the transfer to stall at exactly half the bytes
        // (100000 of 200000), which gives it a fixed point at which to pause.
        files.hold("big.bin");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new WebDownloadListener(activity).onDownloadStart(url, "TestAgent/1.0",
                "attachment; filename=\"big.bin\"", "application/octet-stream", data.length);
        Dialog question = ShadowDialog.getLatestDialog();
        String message = ((TextView) question.findViewById(R.id.uikit_dialog_message)).getText().toString();
        assertTrue(message, message.startsWith("是否下载big.bin？("));
        // Clicking the positive button of the confirmation dialog starts the download and opens
        // the progress dialog that is read below.
        question.findViewById(R.id.uikit_dialog_positive).performClick();

        File target = new File(Cache.getRealFilePath("download/big.bin"));
        File partial = new File(target + ".tmp");
        assertTrue(waitFor(() -> partial.length() == data.length / 2));
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        Button pause = progress.getButton(DialogInterface.BUTTON_NEUTRAL);
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        // The hold is lifted only after the pause. The checks that follow require the ".tmp" file
        // to stay at 100000 bytes with no final file, so the pause, not the server, stopped the
        // writing.
        files.release();
        settle();
        assertEquals(data.length / 2, partial.length());
        assertFalse(target.exists());

        pause.performClick();
        assertOpened("big.bin");
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The server must have seen exactly one range request, "bytes=100000-", so the resume
        // fetched only the missing half.
        assertEquals(Collections.singletonList("bytes=" + data.length / 2 + "-"), files.ranges);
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
        // Waits until the persisted download state under the key downloadStatus records status 2,
        // the form the test expects a paused download to be saved in.
        assertTrue(waitFor(() -> Cache.readString("downloadStatus", "").contains("\"status\":2")));
        files.release();

        // A new process: nothing in memory, and the provider starts as the app does.
        DownloadUIManager.sDownloadBeans.clear();
        // Creating the provider from its manifest entry runs its set-up, which the test expects to
        // restore the saved download, finish it and open the file.
        Robolectric.buildContentProvider(Utils.FileProvider4html.class).create(app().getPackageManager()
                .resolveContentProvider("com.ixretia.tagphoto.fileProvider", PackageManager.GET_META_DATA));
        assertOpened("saved.bin");
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // Here too only one range request, "bytes=60000-", may have reached the server, so the
        // restored download continued from the saved half.
        assertEquals(Collections.singletonList("bytes=" + data.length / 2 + "-"), files.ranges);
    }

    /** D3, D2: the blocking downloads return the saved file's path, or null for a missing file. */
    @Test
    public void blockingDownloadsReturnThePath() throws Exception {
        byte[] data = bytes(50_000);
        String url = files.put("doc.txt", data);
        // FileUtils.download blocks until it finishes, so it runs through inBackground and not on
        // the main thread.
        String doc = inBackground(() -> FileUtils.download(app(), url));
        assertEquals(Cache.createDownloadFile("doc.txt"), doc);
        assertArrayEquals(data, Files.readAllBytes(new File(doc).toPath()));
        // Swapping "doc" for "none" asks for none.txt, which the server does not have, and the
        // blocking download must then return null.
        assertNull(inBackground(() -> FileUtils.download(app(), url.replace("doc", "none"))));

        // An 8 by 8 red PNG, so saveToGallery gets real image bytes, which must be stored
        // unchanged.
        byte[] png = FileServer.png(8, 8, Color.RED);
        String picture = files.put("pic.png", png);
        String saved = inBackground(() -> FileUtils.saveToGallery(app(), picture, "pic.png"));
        assertEquals(Cache.createGalleryFile("pic.png"), saved);
        assertArrayEquals(png, Files.readAllBytes(new File(saved).toPath()));
    }

    /** D5: a download the server refuses sends the user to the permission page; offline it says so. */
    @Test
    public void failedDownloadTellsTheUser() {
        // The empty file "x" is registered only to get a server URL; appending "y" requests the
        // path "xy", which is not served.
        DownloadConfig missing = DownloadConfig.newDownloadConfig().context(app()).showInfo(false)
                .url(files.put("x", new byte[0]) + "y").path(Cache.createDownloadFile("xy"), false);
        missing.create().start();
        // A refusal by the server must be reported as a storage-permission problem, followed by
        // the app's details settings page being opened.
        assertTrue(waitFor(() -> "下载出错，请开启存储权限".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // With no active network the same builder makes a new download whose start must report
        // that the network is unavailable.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        missing.create().start();
        assertTrue(waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
    }
}
