package com.ixretia.tagphoto.mvp.view.camera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.main.component.GuideHelper;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import io.realm.Realm;

/**
 * The device of the camera tests: a back camera "0" and a front camera "1" (4x digital zoom,
 * flash), mounted storage with 400 MB free, and the camera's part that the host leaves out: the
 * JPEG a still capture would give, handed to the photo module as its ImageReader would.
 */
abstract class CameraTest extends AppTest {

    @Before
    public void device() {
        CameraManager manager = app().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(400);
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        return c;
    }

    static void freeSpace(int megabytes) {
        int blocks = megabytes * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** The next screen the app started (for a result) of the given class, or null. */
    static ShadowActivity.IntentForResult started(Activity from, Class<?> activityClass) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (activityClass.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Closes the first-use guides the screen shows, as a user taps their OK. */
    static void closeGuides() {
        while (GuideHelper.getInstance().onBackPressed()) {
            settle();
        }
    }

    /** Presses the shutter; the camera then delivers a plain 640x480 JPEG, which the app saves. */
    static void shoot(Activity activity) throws Exception {
        activity.findViewById(R.id.bt_shutter).performClick();
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Object module = get(activity, "mCameraModule");
        Method taken = module.getClass().getDeclaredMethod("onPictureTaken", byte[].class);
        taken.setAccessible(true);
        taken.invoke(module, (Object) jpeg.toByteArray());
        ThreadPoolExecutor saving = get(get(module, "mJobExecutor"), "mExecutor");
        waitFor(() -> saving.getActiveCount() == 0 && saving.getQueue().isEmpty());
        settle();
    }

    /**
     * Back as Android does it: Activity.onBackPressed ends in the activity's own finish(), which
     * Robolectric's shadow of it leaves out.
     */
    static void pressBack(Activity activity) {
        activity.onBackPressed();
        if (activity.isFinishing()) {
            activity.finish();
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Taps the control that shows text, somewhere under root. */
    static void tap(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Title and message of the dialog on screen. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.uikit_dialog_title)).getText() + ":"
                + ((TextView) dialog.findViewById(R.id.uikit_dialog_message)).getText();
    }

    /** A signed-in user who has paid for VIP (the backend stand-in never grants it). */
    static void paidUser() {
        Utils.saveUserInfo(app(), new Gson().fromJson("{token:'t',isVip:true}", UserInfo.class));
    }

    static RMAsset asset(String fileName) {
        return Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", fileName).findFirst();
    }

    /** The asset's tag names, sorted. */
    static List<String> tagNames(RMAsset asset) {
        List<String> names = new ArrayList<>();
        for (RMTag tag : asset.getTags()) {
            names.add(tag.getName());
        }
        Collections.sort(names);
        return names;
    }
}
