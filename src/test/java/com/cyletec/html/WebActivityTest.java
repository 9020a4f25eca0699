/*
 * Drives WebActivity through the intent its own start method builds, then plays the WebView's
 * client callbacks by hand, since Robolectric's WebView fetches nothing. One test feeds progress
 * and a title to the chrome client and checks the bar and title bar. One feeds load errors to the
 * view client and taps the error page to reload. One starts a download through SDownloadListener,
 * confirms its dialog, and follows the request through the shadow DownloadManager up to the intent
 * that opens the finished file.
 */
package com.cyletec.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyletec.html.components.SDownloadListener;
import com.cyletec.html.components.SWebView;
import com.cyletec.html.components.WebProgress;
import com.ixretia.tagphoto.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class WebActivityTest extends AppTest {

    /**
     * A plain host activity lets WebActivity.start build and queue its intent; launching
     * WebActivity with that queued intent means the test also covers the extras start() puts in
     * it.
     */
    private static WebActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(host, url, true);
        return start(WebActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /** H1: the page given by URL goes to the WebView; its progress drives the bar, its title the screen's. */
    @Test
    public void showsThePageWithProgressAndTitle() {
        String url = server.baseUrl() + "app";
        WebActivity activity = open(url);
        SWebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The bar is taken as the child at index 1 of fl_content, so a change to that layout's
        // child order breaks this lookup.
        WebProgress bar = (WebProgress) ((ViewGroup) activity.findViewById(R.id.fl_content)).getChildAt(1);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // At 30 the bar appears with that value, and the screen title stays the loading text until
        // a page title arrives.
        chrome.onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        assertEquals("加载中…", activity.getTitle().toString());
        chrome.onReceivedTitle(webView, "1.0.0");
        // Reaching 100 hides the bar again, and the title received before it is the one expected
        // in tv_title.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    /** H2: a page that fails shows the error page (a failed part of it does not); a tap loads it again. */
    @Test
    public void failedPageShowsErrorPageAndTapReloads() {
        WebActivity activity = open(server.baseUrl() + "app");
        SWebView webView = activity.findViewById(R.id.webview);
        View errorPage = activity.findViewById(R.id.load_error_layout);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String link = "http://127.0.0.1:9/missing.html";
        // After the page has started, an error for another URL (a stylesheet here) counts as a
        // failed part, so the error page must stay hidden.
        client.onPageStarted(webView, link, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/a.css");
        assertEquals(View.GONE, errorPage.getVisibility());
        // An error whose URL is the started page's, followed by onPageFinished, swaps the WebView
        // for the error page.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", link);
        client.onPageFinished(webView, link);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // The shadow answers later loads with successful callbacks, so the reload the tap starts
        // ends with the page shown and the error page hidden.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        errorPage.performClick();
        settle();
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** H5: a page's download, once confirmed, goes to the system DownloadManager and the file is opened. */
    @Test
    public void downloadGoesToTheSystemDownloadManager() throws Exception {
        WebActivity activity = open(server.baseUrl() + "app");
        String url = server.baseUrl() + "files/report.pdf";
        // The cookie set for the file's URL is expected in the request as a Cookie header, next to
        // the user agent passed to onDownloadStart.
        CookieManager.getInstance().setCookie(url, "sid=abc");
        new SDownloadListener(activity).onDownloadStart(url, "TestAgent/1.0",
                "attachment; filename=\"report.pdf\"", "application/pdf", 2048);
        // Nothing is queued before the user agrees. The message must start with the name taken
        // from Content-Disposition; the part in parentheses after it is not checked.
        Dialog question = ShadowDialog.getLatestDialog();
        String message = ((TextView) question.findViewById(com.ixretia.tagphoto.R.id.uikit_dialog_message)).getText().toString();
        assertTrue(message, message.startsWith("是否下载report.pdf？("));
        question.findViewById(com.ixretia.tagphoto.R.id.uikit_dialog_positive).performClick();

        ShadowDownloadManager system = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, system.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(0));
        // The Downloads folder lies inside external storage, because AppTest points the public
        // folders there.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        assertEquals(Uri.fromFile(file), request.getDestination());
        List<Pair<String, String>> headers = request.getRequestHeaders();
        assertTrue(headers.contains(new Pair<>("User-Agent", "TestAgent/1.0")));
        assertTrue(headers.contains(new Pair<>("Cookie", "sid=abc")));

        // The system's download service finishes the file.
        file.getParentFile().mkdirs();
        // The file is written and the request marked successful before the completion broadcast,
        // as the system service would leave them.
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        settle();
        // The finished file is opened through a content URI from the app's FileProvider, whose
        // path names the external Download folder, not through a file URI.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.ixretia.tagphoto.fileProvider/external/Download/report.pdf",
                view.getData().toString());
    }
}
