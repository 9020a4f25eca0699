/*
 * Checks the About screen's four option rows and the About us screen's contact actions. Each
 * outcome is read from the intent a tap starts, from the latest toast or from the clipboard. Rows
 * 0 and 1 open web pages, row 2 opens About us, and row 3 shows the version and checks it against
 * the test server.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyletec.html.WebActivity;
import com.ixretia.tagphoto.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends UserAppTest {

    /**
     * U10: agreement and privacy pages, About us, and the version checked with the server: the
     * latest, or else its download page.
     */
    @Test
    public void aboutRowsOpenPagesAndCheckTheVersion() {
        AboutActivity about = start(AboutActivity.class);
        // Row i matches pages[i], so row 0 opens the agreement page and row 1 the privacy page,
        // each passed to WebActivity in the url extra.
        String[] pages = {"agreement", "privacy"};
        for (int i = 0; i < pages.length; i++) {
            tapRow(about, R.id.rv_option, i);
            Intent web = nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://www.vendor.example/" + pages[i] + ".html", web.getStringExtra("url"));
        }
        tapRow(about, R.id.rv_option, 2);
        assertEquals(AboutLumyActivity.class.getName(), nextClass());
        // Row 3 shows the installed version, which matches what the server publishes, so the first
        // check only shows a toast.
        assertEquals("V 1.0.0", rowInfo(about, R.id.rv_option, 3));
        tapRow(about, R.id.rv_option, 3);
        assertTrue(waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // After a newer version is published, the next check starts a VIEW intent to the server's
        // download page. The check is asynchronous, so the test waits for the started intent.
        server.publishVersion("1.0.1");
        tapRow(about, R.id.rv_option, 3);
        Intent download = awaitStarted();
        // The published version is restored as soon as the intent arrives and before any
        // assertion, so it is restored even if an assertion below fails.
        server.publishVersion("1.0.0");
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "app", download.getDataString());
    }

    /** U10: About us opens the website, calls the chosen number and copies the mail address. */
    @Test
    public void aboutUsOpensWebsiteCallsAndCopiesMail() {
        // The call permission is granted first so that picking a number dials it with ACTION_CALL.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AboutLumyActivity lumy = start(AboutLumyActivity.class);
        TextView site = lumy.findViewById(R.id.tv_website);
        ((Spanned) site.getText()).getSpans(0, site.length(), ClickableSpan.class)[0].onClick(site);
        // The website link is a clickable span in the text. Clicking the first span directly
        // starts a VIEW intent.
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.vendor.example/", web.getDataString());

        click(lumy, R.id.bt_call);
        // The call button offers a menu of numbers, and tapping an entry dials that number.
        tapMenu("拨打 13000000000");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13000000000", call.getDataString());

        click(lumy, R.id.bt_mail);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@vendor.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }
}
