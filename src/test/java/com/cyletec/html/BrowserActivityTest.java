/*
 * Checks the html library's two browser screens under its own MainApp, reading what each SWebView
 * last loaded through Robolectric's shadow, since the test WebView renders nothing.
 * BrowserActivity loads the address typed into its field once Go is tapped. HtmlActivity opens the
 * index.html bundled in its assets.
 */
package com.cyletec.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyletec.html.components.SWebView;
import com.ixretia.tagphoto.AppTest;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** H6: the html library's screens under its own sample Application. */
@Config(application = MainApp.class)
public class BrowserActivityTest extends AppTest {

    /** H3: a typed address is loaded, with http:// added when it has none; an empty one is not. */
    @Test
    public void loadsATypedAddress() {
        assertTrue(app() instanceof MainApp);
        assertTrue(Cache.getRealFilePath("").endsWith("/html_framework"));
        BrowserActivity activity = start(BrowserActivity.class);
        SWebView webView = activity.findViewById(R.id.webview);
        EditText address = activity.findViewById(R.id.et_url);
        // The URL loaded on start is kept so that the blank-address step can show that nothing new
        // was loaded.
        String first = shadowOf(webView).getLastLoadedUrl();

        // Spaces alone count as an empty address, so after Go the last loaded URL must still be
        // the one from start.
        address.setText("  ");
        click(activity, R.id.bt_go);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());

        String typed = "127.0.0.1:" + server.port() + "/app";
        address.setText(typed);
        click(activity, R.id.bt_go);
        assertEquals("http://" + typed, shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://" + typed, address.getText().toString());
    }

    /** H4: the bundled page is shown. */
    @Test
    public void showsItsAssetPage() throws Exception {
        HtmlActivity activity = start(HtmlActivity.class);
        SWebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("index.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("<title>标记相册</title>"));
        }
    }
}
