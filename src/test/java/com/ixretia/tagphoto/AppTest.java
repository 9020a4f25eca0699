package com.ixretia.tagphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in on a free loopback port (named to the app
 * before its Application starts), storage granted as a user would, the app's process-wide
 * state cleared between tests (Robolectric keeps static fields from one test to the next, a
 * device would start a new process), and small helpers to let background work finish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("tagphoto.server", server.baseUrl());
    }

    @Before
    public void newProcess() throws Exception {
        // The UI kit's app (whose preferences Cache uses) and its activities: this test's.
        clear("com.xuqiqiang.uikit.utils.Utils", "sApp", null);
        ((java.util.List<?>) field("com.xuqiqiang.uikit.utils.Utils", "sActivities").get(null)).clear();
        com.xuqiqiang.uikit.utils.Utils.getApp();
        clear("com.ixretia.tagphoto.utils.RealmUtils", "mRealm", null);
        clear("com.ixretia.tagphoto.utils.RealmUtils", "mMainThreadId", -1L);
        clear("com.ixretia.tagphoto.utils.RealmUtils", "mLocalRealms", new java.util.concurrent.ConcurrentHashMap<>());
        clear("com.ixretia.tagphoto.utils.Utils", "mUserInfo", null);
        clear("com.ixretia.tagphoto.utils.Utils", "mAppConfig", null);
        clear("com.ixretia.tagphoto.utils.Utils", "hasUnlock", false);
        clear("com.ixretia.tagphoto.utils.Utils", "mAllPhotoList", new ArrayList<>());
        clear("com.ixretia.tagphoto.utils.Utils", "mAllTagList", new ArrayList<>());
        clear("com.ixretia.tagphoto.mvp.view.main.component.GuideHelper", "instance", null);
        clear("com.ixretia.tagphoto.mvp.view.main.adapter.PhotoQuickSelectAdapter", "isSelectMode", false);
        // ButterKnife drops every click until its re-enable runs on the main looper (reset per test).
        clear("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        Object observer = field("com.ixretia.tagphoto.mvp.view.main.activity.MainActivity", "mPhotoFileObserver").get(null);
        if (observer != null) {
            ((android.os.FileObserver) observer).stopWatching();
            clear("com.ixretia.tagphoto.mvp.view.main.activity.MainActivity", "mPhotoFileObserver", null);
        }
        ((java.util.Map<?, ?>) field("androidx.core.content.FileProvider", "sCache").get(null)).clear();
        String downloads = "com.selbeto.xsdk.downloadmanager.core.DownloadUIManager";
        ((java.util.Map<?, ?>) field(downloads, "sDownloadBeans").get(null)).clear();
        ((java.util.Map<?, ?>) field(downloads, "sDialogs").get(null)).clear();
        ((java.util.Map<?, ?>) field(downloads, "sNotified").get(null)).clear();
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        ((java.util.Map<?, ?>) field(bus.getClass().getName(), "typesBySubscriber").get(bus)).clear();
        ((java.util.Map<?, ?>) field(bus.getClass().getName(), "subscriptionsByEventType").get(bus)).clear();
        // As on a device, the public folders (Download, DCIM) lie inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    protected static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The gallery folder, as the app's Cache root names it. */
    protected static File cameraDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "tagphoto/camera");
        dir.mkdirs();
        return dir;
    }

    /** A small JPEG of one colour, written where the test says, with the given time. */
    protected static File photo(File dir, String name, int color, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** Lets background threads and the main looper (with its clock) run for about a second. */
    protected static void settle() {
        run(() -> false, 1000);
    }

    /** Runs the main looper and waits, up to five seconds, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /**
     * As waitFor(condition), for up to millis of the main looper's clock; then, with the clock
     * held, up to five more seconds for background threads on a busy machine.
     */
    protected static boolean waitFor(BooleanSupplier condition, long millis) {
        for (int i = 0; i < 250; i++, millis = 0) {
            if (run(condition, millis)) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static boolean run(BooleanSupplier condition, long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app(), activityClass));
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** The next activity the app asked Android to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }
}
