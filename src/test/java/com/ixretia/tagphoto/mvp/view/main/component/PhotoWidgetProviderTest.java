/*
 * Places the home-screen widget through Robolectric's AppWidgetManager shadow and checks what it
 * shows and what its taps start. The widget's shortcut data is written straight into Cache as
 * JSON-like strings. placeWidget stores the inflated view in a static field that tap reads, so
 * every test places the widget before tapping. The last test follows a slot into the camera
 * screen, feeds it two JPEG frames through its photo module by reflection, and reads the stored
 * assets from the default Realm to confirm that the shortcut's settings reached each shot.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.host.ShadowWidgetLauncher;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.user.activity.ShortcutActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.ShortcutCreateActivity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import io.realm.Realm;

@Config(shadows = ShadowWidgetLauncher.class)
public class PhotoWidgetProviderTest extends AppTest {

    /**
     * Set by each placement and read by tap, so it always refers to the widget placed last.
     */
    private static View widget;

    private static View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // The id returned for the created widget is what selects its view.
        int id = shadowOf(manager).createWidget(PhotoWidgetProvider.class, R.layout.widget_layout);
        widget = shadowOf(manager).getViewFor(id);
        return widget;
    }

    private static Intent tap(int id) {
        widget.findViewById(id).performClick();
        settle();
        // Each tap returns the next recorded start, so taps and reads go one for one.
        return nextStarted();
    }

    /** W1: with no shortcut the widget offers to add one; its settings open the shortcut list. */
    @Test
    public void emptyWidgetOffersAddAndSettings() {
        // With no shortcutIds written, the widget shows its add prompt and hides the shortcut row.
        placeWidget();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.ll_shortcuts).getVisibility());
        assertEquals(ShortcutCreateActivity.class.getName(), tap(R.id.tv_add).getComponent().getClassName());
        assertEquals(ShortcutActivity.class.getName(), tap(R.id.iv_settings).getComponent().getClassName());
    }

    /** W1: after a shortcut change the widget shows each shortcut; a slot opens the camera with its id. */
    @Test
    public void shortcutChangeReachesWidgetAndSlotsOpenCamera() {
        placeWidget();
        // Three shortcuts are stored under their own keys. The slots follow the order in
        // shortcutIds (3, 7, 9), so slot 1 is 工作 and slot 2 is 发票.
        Cache.writeString("shortcut_3", "{id:3,name:'工作',type:1}");
        Cache.writeString("shortcut_7", "{id:7,name:'发票',type:4}");
        Cache.writeString("shortcut_9", "{id:9,name:'日常',type:0}");
        Cache.writeString("shortcutIds", "[3,7,9]");
        // The update goes out as a broadcast, and settle lets it be delivered before the widget is
        // read.
        PhotoWidgetProvider.notifyUpdate(app());
        settle();
        // Android 8+ hands a manifest receiver only a broadcast that names its app.
        assertEquals(app().getPackageName(), shadowOf(app()).getBroadcastIntents().get(0).getPackage());
        assertEquals(View.GONE, widget.findViewById(R.id.tv_add).getVisibility());
        assertEquals("工作", ((TextView) widget.findViewById(R.id.tv_shortcut_1)).getText().toString());
        assertEquals("发票", ((TextView) widget.findViewById(R.id.tv_shortcut_2)).getText().toString());
        // Only three shortcuts exist, so the fourth slot stays hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.ll_shortcut_4).getVisibility());
        Intent first = tap(R.id.ll_shortcut_1);
        assertEquals(CameraActivity1.class.getName(), first.getComponent().getClassName());
        // The slot's intent carries the shortcut's id; 0 is the default used when the extra is
        // absent.
        assertEquals(3, first.getIntExtra("shortcutId", 0));
        Intent second = tap(R.id.ll_shortcut_2);
        Intent third = tap(R.id.ll_shortcut_3);
        assertEquals(7, second.getIntExtra("shortcutId", 0));
        assertEquals(9, third.getIntExtra("shortcutId", 0));
    }

    /** W4: a slot's camera gives every shot the shortcut's tags, lock and delete day. */
    @Test
    public void slotCameraGivesEveryShotTheShortcutsTagsLockAndDeleteDay() throws Exception {
        CameraManager cameras = app().getSystemService(CameraManager.class);
        // The camera screen opens on a device with a back and a front camera, mounted external
        // storage with stats registered at its root, and a secure keyguard.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Shortcut 5 carries a delete day of 3, the lock, and two tags, and it is the only id
        // listed, so it fills slot 1.
        Cache.writeString("shortcut_5", "{id:5,name:'停车场',type:2,deleteDay:3,lock:true,"
                + "tags:[{name:'停车'},{name:'工作'}]}");
        Cache.writeString("shortcutIds", "[5]");
        placeWidget();

        // The slot's intent starts the camera activity, which is taken through setup and made
        // visible.
        CameraActivity1 camera = Robolectric.buildActivity(CameraActivity1.class, tap(R.id.ll_shortcut_1))
                .setup().visible().get();
        settle();
        // now is read before the shots, so the expected delete date is measured from just before
        // them.
        long now = System.currentTimeMillis();
        shoot(camera);
        shoot(camera);

        List<RMAsset> shots = Realm.getDefaultInstance().where(RMAsset.class).findAll();
        assertEquals(2, shots.size());
        for (RMAsset shot : shots) {
            // The shortcut's lock shows up as is_private on each asset.
            assertEquals(true, shot.isIs_private());
            // Three days is 3 × 86,400,000 = 259,200,000 ms after now, allowed to be off by one
            // minute.
            assertEquals((double) (now + 3 * 86_400_000L), shot.getDelete_date(), 60_000);
            assertEquals(2, shot.getTags().size());
            for (RMTag tag : shot.getTags()) {
                // The tag names are matched without regard to order.
                assertEquals(true, tag.getName().equals("停车") || tag.getName().equals("工作"));
            }
        }
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        return c;
    }

    /** The shutter, then the JPEG the camera delivers, handed to the photo module as its reader would. */
    private static void shoot(CameraActivity1 camera) throws Exception {
        // The shutter is pressed first, and the frame is then handed to the module directly
        // instead of coming from a camera device.
        camera.findViewById(R.id.bt_shutter).performClick();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 48 bitmap compressed at quality 90 gives real JPEG bytes for the module to save.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Field field = CameraActivity1.class.getDeclaredField("mCameraModule");
        field.setAccessible(true);
        Object module = field.get(camera);
        // Both the field and the method are private, so each is reached by reflection with
        // setAccessible.
        Method taken = module.getClass().getDeclaredMethod("onPictureTaken", byte[].class);
        taken.setAccessible(true);
        // The file count is taken before the frame is delivered, and the wait ends once the camera
        // folder holds a new file, so two shots leave two files and two assets.
        int before = cameraDir().list().length;
        taken.invoke(module, (Object) jpeg.toByteArray());
        waitFor(() -> cameraDir().list().length > before);
        settle();
    }
}
