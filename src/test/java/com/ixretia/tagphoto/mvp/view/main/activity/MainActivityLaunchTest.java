/*
 * Drives MainActivity under Robolectric through its start-up work: loading the camera folder's
 * photos and the built-in tags, the one-time guide screen and overlays, the storage-permission
 * path, fetching the app config, refreshing a signed-in user from the backend at server.baseUrl(),
 * and the crash handler. Each test starts the activity, then polls with waitFor or waits with
 * settle before it checks the static lists in Utils, the keys in Cache and the activities that
 * were started. Guide flags are kept in Cache, so a second start within the same test sees them as
 * already shown. The login and post helpers call the backend over plain HTTP.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.imnjh.imagepicker.PhotoPickerActivity;
import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.realm.Realm;

public class MainActivityLaunchTest extends AppTest {

    /** G1: the launcher opens the gallery of /camera, newest first, with the built-in tags. */
    @Test
    public void launcherShowsTheGalleryNewestFirst() throws Exception {
        // The last argument sets each photo's time, so the two files are 60_000 ms apart and have
        // a clear newest-first order.
        long now = System.currentTimeMillis();
        File older = photo(cameraDir(), "IMG_older.jpg", Color.RED, now - 60_000);
        File newer = photo(cameraDir(), "IMG_newer.jpg", Color.BLUE, now);
        // Resolves the manifest's launcher entry, so the test starts the same intent the home
        // screen would and proves that it points at MainActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = start(MainActivity.class, launch);

        // Utils.mAllPhotoList is static and is filled after start returns, so it is polled until
        // both files are in it; index 0 must then be the newer file.
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 2));
        assertEquals(newer.getAbsolutePath(), Utils.mAllPhotoList.get(0).getFilePath());
        assertEquals(older.getAbsolutePath(), Utils.mAllPhotoList.get(1).getFilePath());
        // Four RMTag rows in the default Realm are the built-in tags; the next check waits for the
        // in-memory tag list to reach the same count.
        assertEquals(4, Realm.getDefaultInstance().where(RMTag.class).findAll().size());
        assertTrue(waitFor(() -> Utils.mAllTagList.size() == 4));
        assertNull(activity.getWindow().getDecorView().findViewWithTag("com.cyletec.libsplash.SplashScreen"));
        assertNotNull(MainActivity.mPhotoFileObserver);
        // The first-run guide opens once.
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }

    /** G1/G5: the guide has three pages, back stays in it, the last page's button closes it; it never comes again. */
    @Test
    public void firstRunGuideOpensOnce() {
        // The first activity that MainActivity starts is taken to be the guide, and its intent is
        // then used to build GuideActivity.
        start(MainActivity.class);
        Intent guideIntent = nextStarted();
        GuideActivity guide = start(GuideActivity.class, guideIntent);
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pages.getAdapter().getCount());
        // Back on the first page must not leave the guide.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        // Index 2 is the last of the three pages, the only one where the start button is expected
        // to be visible.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.bt_start).getVisibility());
        click(guide, R.id.bt_start);
        assertTrue(guide.isFinishing());

        start(MainActivity.class);
        // The loop drains every queued start until nextStarted returns null; none of them may be
        // GuideActivity on this second launch.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            assertFalse(GuideActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** G1: storage denied, and the user cancels the prompt that follows: the home screen closes. */
    @Test
    public void deniedStorageClosesTheHomeScreen() {
        // Both storage permissions are denied, so MainActivity has to ask for them and then get a
        // refusal.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED is sent per requested permission, so the result array has the same
        // length as the request.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        settle();
        // A refusal by itself must not close the activity; it first shows a prompt.
        assertFalse(activity.isFinishing());

        Dialog prompt = ShadowDialog.getLatestDialog();
        // The negative button of that latest dialog is the user's cancel, and it is the step that
        // must close the screen with the toast.
        prompt.findViewById(R.id.uikit_dialog_negative).performClick();
        settle();

        assertTrue(activity.isFinishing());
        assertEquals("未获得权限，程序无法使用", ShadowToast.getTextOfLatestToast());
        // No photos are read when storage access was never granted.
        assertTrue(Utils.mAllPhotoList.isEmpty());
    }

    /** G2: the config comes from the backend and is kept in the cache. */
    @Test
    public void appConfigIsFetchedAndCached() {
        start(MainActivity.class);

        // Waits until the backend's config has been written under the Cache key "appConfig".
        assertTrue(waitFor(() -> Cache.readString("appConfig", null) != null));
        JsonObject cached = JsonParser.parseString(Cache.readString("appConfig", null)).getAsJsonObject();
        // The cached JSON and the parsed Utils.getAppConfig() must agree; the delta of 0 asks for
        // an exact 6.
        assertEquals(6f, cached.getAsJsonObject("prices").get("month").getAsFloat(), 0);
        assertEquals(6f, Utils.getAppConfig().prices.month, 0);
        assertTrue(Utils.getAppConfig().modals.getBean(0).url.startsWith(server.baseUrl()));
    }

    /** G3: a signed-in user's profile is refreshed from the backend at start. */
    @Test
    public void signedInUserIsRefreshed() throws Exception {
        // Gets a real token from the backend, then swaps in an old nickname so that a refresh can
        // be seen.
        JsonObject user = login("13800001234");
        user.addProperty("nickname", "旧名字");
        Cache.writeString("userInfo", user.toString());

        start(MainActivity.class);

        // The backend's name for phone 13800001234 is expected to end in its last four digits,
        // 1234; the cached userInfo is rewritten as well.
        assertTrue(waitFor(() -> "用户1234".equals(Utils.getUserInfo().getNickname())));
        assertTrue(Cache.readString("userInfo", null).contains("用户1234"));
    }

    /** G3: a token the backend does not know leaves the stored user as it was. */
    @Test
    public void unknownTokenKeepsTheStoredUser() {
        // A token the backend never issued, so its refresh call fails.
        String stored = "{\"userId\":7,\"nickname\":\"旧名字\",\"token\":\"not-a-token\"}";
        Cache.writeString("userInfo", stored);

        start(MainActivity.class);
        // Two settle calls give the failed refresh time to run before the cache is compared byte
        // for byte.
        settle();
        settle();

        assertEquals(stored, Cache.readString("userInfo", null));
        assertEquals("旧名字", Utils.getUserInfo().getNickname());
    }

    /** G4: after a crash on any thread the crash is written down and the user told. */
    @Test
    public void crashShowsItsToast() throws Exception {
        start(MainActivity.class);
        // The exception is left uncaught, so it reaches the process-wide default handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // Java runs the uncaught-exception handler on the dying thread before it ends, so join
        // waits for the handler to finish.
        worker.join();
        settle();

        assertEquals(app().getString(R.string.feedback_handle_crash), ShadowToast.getTextOfLatestToast());
        // The handler is process-wide: a thread left over from another test may report too.
        boolean written = false;
        // Any report in files/crash that holds "boom" is enough, because other tests may leave
        // reports there too.
        for (File report : new File(app().getFilesDir(), "crash").listFiles()) {
            written |= new String(java.nio.file.Files.readAllBytes(report.toPath())).contains("boom");
        }
        assertTrue(written);
    }

    /** G5: each guide overlay shows once; the import guide runs the import when closed. */
    @Test
    public void guideOverlaysShowOnce() throws Exception {
        // One photo gives the home list content, so its overlays can appear.
        photo(cameraDir(), "IMG_a.jpg", Color.RED, System.currentTimeMillis());
        MainActivity activity = start(MainActivity.class);
        int shown = 0;
        // Clicks OK on each visible overlay until guideOk finds none, counting them; exactly two
        // are expected, each recorded by its own Cache flag.
        for (View ok = guideOk(activity); ok != null; ok = guideOk(activity)) {
            shown++;
            ok.performClick();
            settle();
        }
        assertEquals(2, shown);
        assertTrue(Cache.readBoolean("hasShowGuidePhotoList1", false));
        assertTrue(Cache.readBoolean("hasShowGuidePhotoList3", false));

        // The import guide comes before the first import only.
        shadowOf(app()).clearNextStartedActivities();
        // The first import click shows the import guide and starts nothing; the picker starts only
        // once that guide's OK is clicked.
        click(activity, R.id.bt_import);
        assertNotNull(guideOk(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        guideOk(activity).performClick();
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second import skips the guide and starts the picker at once.
        click(activity, R.id.bt_import);
        assertNull(guideOk(activity));
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The viewer's guide, on the first photo opened.
        for (int i = 0; i < 2; i++) {
            // The viewer guide must show on the first opening (i == 0) only; the two back presses
            // leave the viewer before the next round.
            activity.mPhotoListHelper.getPhotoPreviewView(0).performClick();
            settle();
            assertEquals(i == 0, guideOk(activity) != null);
            activity.onBackPressed();
            activity.onBackPressed();
            settle();
        }

        // A fresh activity must show no overlay, because each one was recorded as shown.
        MainActivity again = start(MainActivity.class);
        assertNull(guideOk(again));
    }

    /**
     * Finds bt_ok anywhere in the decor view, but returns it only if isShown, which also needs
     * every ancestor to be visible; so a hidden overlay counts as absent, and the loop above can
     * end.
     */
    private static View guideOk(MainActivity activity) {
        View ok = activity.getWindow().getDecorView().findViewById(R.id.bt_ok);
        return ok != null && ok.isShown() ? ok : null;
    }

    /** Signs in at the backend with the code it logs in place of an SMS; returns the user JSON. */
    private static JsonObject login(String phone) throws Exception {
        // The backend prints the sign-in code to System.out instead of sending it, so stdout is
        // captured in UTF-8 while the code is requested.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            post("api/loginCaptcha", "application/x-www-form-urlencoded", "phone=" + phone);
        } finally {
            // Restored in finally, so a failed request never leaves stdout redirected.
            System.setOut(out);
        }
        // (?s) lets .* span lines; a log line "captcha for 13800001234: 4821" yields "4821". If
        // nothing matches, replaceAll returns the whole log unchanged.
        String code = log.toString("UTF-8").replaceAll("(?s).*captcha for " + phone + ": (\\d+).*", "$1");
        JsonObject answer = post("api/login", "application/json",
                "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}");
        // The user object, token included, is under the "data" member of the answer.
        return answer.getAsJsonObject("data");
    }

    private static JsonObject post(String path, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream so that the POST can carry a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // The body is written and its stream closed before the response is read.
        try (OutputStream o = connection.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here for an error status, so a rejected request
        // fails the test.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
