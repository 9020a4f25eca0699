/*
 * Checks the help list, a help detail and the feedback form. The help rows are tapped in order,
 * and each must start WebActivity with its own page URL. The first of those intents is then
 * launched for real, to see that the page's WebView loads it. Feedback is typed, sent, and read
 * back from the test server.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyletec.html.WebActivity;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpActivityTest extends UserAppTest {

    /** U9: each help row opens its page in WebActivity; the menu opens feedback. */
    @Test
    public void helpRowsOpenTheirPages() {
        HelpActivity help = start(HelpActivity.class);
        String[] pages = {"helpConvCameraAndroid", "helpAutoDelete", "helpPrivate", "helpTagSelected",
                "helpTujia"};
        Intent first = null;
        for (int i = 0; i < pages.length; i++) {
            tapRow(help, R.id.rv_option, i);
            Intent web = nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://photo.example/" + pages[i] + ".html", web.getStringExtra("url"));
            // Only the first row's intent is kept, and it is launched after the loop.
            first = first == null ? web : first;
        }
        WebActivity page = start(WebActivity.class, first);
        // The WebView is found by searching the activity's view tree, and its shadow reports the
        // URL it last loaded.
        assertEquals("http://photo.example/helpConvCameraAndroid.html",
                shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        click(help, R.id.tv_menu);
        assertEquals(FeedbackActivity.class.getName(), nextClass());
    }

    /** U9: a help detail shows its title and picture. */
    @Test
    public void helpDetailShowsTitleAndPicture() {
        HelpActivity help = start(HelpActivity.class);
        // HelpDetailActivity.start starts an intent from the help screen, and the test then
        // launches the detail with it so the title and image are applied.
        HelpDetailActivity.start(help, "快捷拍照", R.mipmap.user_avatar);
        HelpDetailActivity detail = start(HelpDetailActivity.class, nextStarted());
        assertEquals("快捷拍照", text(detail, R.id.tv_title));
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_detail)).getDrawable());
    }

    /** U8: feedback goes to the server with the user's id; an empty text is refused. */
    @Test
    public void feedbackSentWithUserId() {
        UserInfo user = signIn("13800000801");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // Text of spaces alone is refused with a toast, and the form stays open.
        type(feedback, R.id.et_input, "   ");
        click(feedback, R.id.tv_menu);
        assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.et_input, " 导出太慢 ");
        click(feedback, R.id.tv_menu);
        assertTrue(waitFor(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server receives the user id, a colon, a space and the trimmed text, so " 导出太慢 "
        // arrives as the id followed by ": 导出太慢".
        assertEquals(user.getUserId() + ": 导出太慢", server.lastFeedback());
    }

    /**
     * Searches the view tree depth-first for the first WebView and returns null when there is
     * none. The loop condition also requires a ViewGroup, so a plain view that is not a WebView
     * returns null at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
