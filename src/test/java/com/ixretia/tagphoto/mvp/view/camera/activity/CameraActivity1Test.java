/*
 * Drives CameraActivity1 under Robolectric the way a user would, one scenario per test, and checks
 * what ends up on disk, in Realm, in the activity's fields and on screen. Most tests open the
 * camera through openCamera or openCapture, then act through the click, tap and shoot helpers
 * inherited from CameraTest. Realm assets are read only after waitFor has seen them appear.
 * cameraControls builds its activity step by step so the preview has a SurfaceTexture before start
 * and resume, and it feeds the preview multi-pointer events built by touch. Private state such as
 * mCameraModule, mVideoFile and mQRCodeDetector is reached through get or reflection.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyletec.camera2.module.SingleCameraModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import io.realm.Realm;

public class CameraActivity1Test extends CameraTest {

    /**
     * Opens the camera with a plain intent and calls closeGuides before returning, so every test
     * that uses it starts with no control touched yet.
     */
    private static CameraActivity1 openCamera() {
        CameraActivity1 activity = open(CameraActivity1.class, new Intent(app(), CameraActivity1.class));
        closeGuides();
        return activity;
    }

    /** C1: from the home camera button, a shot with two tags, lock and a 7-day delete date. */
    @Test
    public void homeCameraSavesAJpegWithTwoTagsLockAndDeleteDate() throws Exception {
        // The paid user and the secure keyguard are both set before the lock and the delete date
        // are chosen further down.
        paidUser();
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.bt_camera);
        ShadowActivity.IntentForResult started = started(main, CameraActivity1.class);
        // The home camera button starts the camera for a result with request code 14115, and the
        // test opens exactly the intent it sent.
        assertEquals(14115, started.requestCode);
        CameraActivity1 activity = open(CameraActivity1.class, started.intent);
        closeGuides();

        click(activity, R.id.bt_tag);
        tap(activity.llTags, "工作");
        tap(activity.llTags, "停车");
        click(activity, R.id.bt_lock);
        closeGuides();
        click(activity, R.id.bt_auto_delete);
        closeGuides();
        tap(activity.findViewById(R.id.rv_delete_date), "7天");
        // now is read just before the shot so that the expected delete date can be derived from it
        // below.
        long now = System.currentTimeMillis();
        shoot(activity);

        // Exactly one file is expected in the camera folder, so shots[0] is the file this shot
        // wrote.
        File[] shots = cameraDir().listFiles();
        assertEquals(1, shots.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, which is enough to fill outMimeType
        // without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The asset is looked up by the shot's file name and may appear later than the file, so
        // the test waits for it before reading it.
        assertTrue(waitFor(() -> asset(shots[0].getName()) != null));
        RMAsset asset = asset(shots[0].getName());
        // The expected order is 停车 then 工作, the reverse of the order in which they were tapped.
        assertEquals(Arrays.asList("停车", "工作"), tagNames(asset));
        // Each chosen tag is expected to count exactly one use from this single shot.
        for (RMTag tag : asset.getTags()) {
            assertEquals(1, tag.getMarking_use_count());
        }
        assertTrue(asset.isIs_private());
        // 7 days is 7 × 86,400,000 = 604,800,000 ms after now, and the delete date may differ from
        // that by up to 60,000 ms, one minute.
        assertEquals((double) (now + 7 * 86_400_000L), asset.getDelete_date(), 60_000);
        // The 私人 tag's use count stays 0 even though the asset is locked.
        assertEquals(0, Realm.getDefaultInstance().where(RMTag.class).equalTo("name", "私人")
                .findFirst().getMarking_use_count());
        // Tags were chosen, so no tagging screen follows the shot.
        assertNull(started(activity, CameraTagActivity.class));
    }

    /** C1: a video is recorded into /camera (the host's recorder writes no bytes). */
    @Test
    public void videoIsRecordedIntoTheCameraFolder() throws Exception {
        CameraActivity1 activity = openCamera();
        click(activity, R.id.bt_video);
        click(activity, R.id.bt_shutter);
        // After the first shutter press the activity reports that it is recording and hides the
        // video button; the second press stops the recording.
        assertTrue(activity.isRecording);
        assertEquals(View.GONE, activity.findViewById(R.id.bt_video).getVisibility());
        click(activity, R.id.bt_shutter);

        assertFalse(activity.isRecording);
        // mThumbFile names the recorded file: it lies in the camera folder and its name is VID_
        // followed by eight digits, an underscore, six digits and .mp4.
        assertEquals(cameraDir(), activity.mThumbFile.getParentFile());
        assertTrue(activity.mThumbFile.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
    }

    /** C1, the harmless mistake: with 50 MB or less free the shutter refuses. */
    @Test
    public void shutterRefusesWithoutFreeSpace() throws Exception {
        // 40 is below the 50 MB floor named in the doc comment, so the shutter is expected to
        // refuse.
        freeSpace(40);
        CameraActivity1 activity = openCamera();
        shoot(activity);

        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        // No file is written. Finishing afterwards leaves the default RESULT_CANCELED.
        assertEquals(0, cameraDir().listFiles().length);
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** C2: all tags, a recommended tag, a new tag from the dialog; a 21st tag needs VIP. */
    @Test
    public void tagPanelSelectsRecommendedAndNewTags() throws Exception {
        CameraActivity1 activity = openCamera();
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "工作");
        tap(activity.llTags, "停车");
        shoot(activity);
        // The last shot paired 工作 with 停车, so picking 工作 alone recommends 停车.
        click(activity, R.id.bt_tag);
        // Tapping 停车 in the all-tags pager still leaves only 工作 selected, while the same tap in
        // the recommended list selects it after 工作.
        tap(activity.findViewById(R.id.vp_all_tags), "停车");
        assertEquals(Collections.singletonList(new TagEntity("工作")), activity.mSelectTagList);
        tap(activity.findViewById(R.id.rv_recommend_tags), "停车");
        assertEquals(Arrays.asList(new TagEntity("工作"), new TagEntity("停车")), activity.mSelectTagList);

        click(activity, R.id.bt_tag_add);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
        // Each IME_ACTION_NEXT submits the text in the dialog's field as a new tag, 17 times in a
        // row for 标签1 to 标签17.
        for (int i = 1; i <= 17; i++) {
            input.setText("标签" + i);
            input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        settle();
        assertTrue(activity.mSelectTagList.contains(new TagEntity("标签16")));
        assertFalse(activity.mSelectTagList.contains(new TagEntity("标签17")));
        // 20 stored tags, with 标签16 selected and 标签17 absent, mean the dialog created 16 tags on
        // top of the four already stored; the 17th attempt brings up the VIP dialog checked on the
        // next line.
        assertEquals(20, Realm.getDefaultInstance().where(RMTag.class).findAll().size());
        assertEquals("登录后使用VIP功能:创建20个以上的标签是VIP功能，登录后即可开通使用", dialogText());
    }

    /** C3: photo-set shots go into /camera/SET_<time>/; turning it off writes the set's asset. */
    @Test
    public void photoSetShotsGoIntoTheSetFolder() throws Exception {
        CameraActivity1 activity = openCamera();
        click(activity, R.id.bt_tag);
        tap(activity.llTags, "工作");
        click(activity, R.id.bt_photo_set);
        closeGuides();
        assertEquals("已开启图+模式", ShadowToast.getTextOfLatestToast());
        // mPhotoSetName is SET_ followed by eight and six digits, and it names the subfolder of
        // the camera folder that receives the set's shots.
        String set = activity.mPhotoSetName;
        assertTrue(set.matches("SET_\\d{8}_\\d{6}"));
        shoot(activity);
        shoot(activity);
        // Both shots land as files in that subfolder, and the on-screen counter reads 2.
        assertEquals(2, new File(cameraDir(), set).listFiles().length);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_set_count)).getText().toString());

        // Turning the set off ends it: an asset keyed by the set's folder name appears, carrying
        // the tag that was chosen before the set began.
        click(activity, R.id.bt_photo_set);
        assertFalse(activity.isPhotoSet);
        assertTrue(waitFor(() -> asset(set) != null));
        assertEquals(Collections.singletonList("工作"), tagNames(asset(set)));
        shoot(activity);
        // listFiles(File::isFile) skips the SET_ folder, so the one regular file left is the shot
        // taken after the set ended.
        assertEquals(1, cameraDir().listFiles(File::isFile).length);
    }

    /**
     * Builds one MotionEvent from x,y pairs: pointer i gets id i and the coordinates xy[2i],
     * xy[2i+1], and an odd trailing value is dropped by the integer division. For example,
     * touch(ACTION_MOVE, 150, 150, 550, 550) gives two pointers at (150,150) and (550,550). Both
     * times are 0, both precisions are 1, and every other field is 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** C5: flash modes, pinch zoom, tap to focus, switching to the front camera; lock needs VIP. */
    @Test
    public void cameraControls() throws Exception {
        // The controller is driven by hand so that the preview's TextureView gets a SurfaceTexture
        // after create and before start and resume.
        ActivityController<CameraActivity1> controller = Robolectric.buildActivity(CameraActivity1.class,
                new Intent(app(), CameraActivity1.class)).create();
        controller.get().mCameraView.getTextureView().setSurfaceTexture(new SurfaceTexture(false));
        CameraActivity1 activity = controller.start().resume().visible().get();
        settle();
        closeGuides();
        // The camera module is read from the private field mCameraModule so the test can check
        // flash mode, facing and the open device.
        SingleCameraModule module = get(activity, "mCameraModule");

        // Four clicks cycle the flash: the first gives on, the third torch and the fourth off. The
        // mode after the second click is not checked.
        click(activity, R.id.bt_flash);
        assertEquals("on", module.getFlashMode());
        click(activity, R.id.bt_flash);
        click(activity, R.id.bt_flash);
        assertEquals("torch", module.getFlashMode());
        click(activity, R.id.bt_flash);
        assertEquals("off", module.getFlashMode());

        View preview = activity.mCameraView;
        // ACTION_POINTER_DOWN (5) combined with pointer index 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT (8) gives 5 | 256 = 261, the second finger going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        // The gap between the two pointers grows from about 424 px (300,300 apart) through about
        // 566 px to about 849 px (600,600 apart), twice the starting gap. After this the zoom
        // label is expected to read 2.5x and the zoom view to be visible.
        preview.dispatchTouchEvent(touch(second, 200, 200, 500, 500));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150, 550, 550));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 650, 650));
        assertEquals("2.5x", ((TextView) activity.findViewById(R.id.tv_zoom)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoom_view).getVisibility());
        // ACTION_CANCEL ends the pinch before the single tap that follows.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50, 50, 650, 650));

        // A down and an up at (300,400) make a tap. The focus view's centre, its translationX plus
        // half its width, must land within 1 px of x = 300.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
        settle();
        View focus = (View) activity.mCameraView.getFocusView();
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(300, focus.getTranslationX() + focus.getWidth() / 2f, 1);

        // After the switch the module reports the front camera, and its private mCameraDevice has
        // id 1.
        click(activity, R.id.bt_switch);
        assertTrue(module.isFrontCamera());
        CameraDevice device = get(module, "mCameraDevice");
        assertEquals("1", device.getId());

        // This test sets no paid user, so the lock brings up the log-in VIP dialog instead of
        // locking.
        click(activity, R.id.bt_lock);
        closeGuides();
        assertEquals("登录后使用VIP功能:私密加锁是VIP功能，登录后即可开通使用", dialogText());
    }

    /** C6: a QR code in a preview frame opens the dialog with its text. */
    @Test
    public void qrCodeInThePreviewShowsItsText() throws Exception {
        CameraActivity1 activity = openCamera();
        // ZXing encodes the text as a 240 × 240 matrix, with UTF-8 set as the character set so the
        // Chinese characters are carried in the code.
        BitMatrix code = new QRCodeWriter().encode("停车位 B2-17", BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The frame holds one byte per pixel, row by row: index i is x = i % 240 and y = i / 240.
        // Dark modules become 0 and light ones 255, which gives a grey image of the code.
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = code.get(i % 240, i / 240) ? 0 : (byte) 255;
        }
        // The detector and its handleFrame(byte[], int, int) are private, so the method is called
        // by reflection with the frame and its width and height of 240.
        Object detector = get(activity, "mQRCodeDetector");
        java.lang.reflect.Method handleFrame = detector.getClass()
                .getDeclaredMethod("handleFrame", byte[].class, int.class, int.class);
        handleFrame.setAccessible(true);
        handleFrame.invoke(detector, frame, 240, 240);
        settle();

        // The dialog shows the decoded text after the prefix 二维码:.
        assertEquals("二维码:停车位 B2-17", dialogText());
    }

    /** C7: a front-camera video goes through EpEditor and the handled file replaces it. */
    @Test
    public void frontCameraVideoIsReplacedByTheHandledFile() throws Exception {
        CameraActivity1 activity = openCamera();
        click(activity, R.id.bt_switch);
        click(activity, R.id.bt_video);
        click(activity, R.id.bt_shutter);
        // mVideoFile is the file the module is recording into. Three bytes are written into it and
        // its time is set one day back, so a rewrite when recording stops can be seen.
        File video = get(get(activity, "mCameraModule"), "mVideoFile");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        long recorded = System.currentTimeMillis() - 86_400_000L;
        video.setLastModified(recorded);
        click(activity, R.id.bt_shutter);

        // After the stop the thumb still names the same path, its time is newer and its length is
        // 3, and no file with the -handle.mp4 suffix is left beside it.
        assertEquals(video, activity.mThumbFile);
        assertTrue(video.lastModified() > recorded);
        assertEquals(3, video.length());
        assertFalse(new File(video.getPath() + "-handle.mp4").exists());
    }

    /** The camera as a caller opens it for one shot into dir (capture mode). */
    private static CameraActivity1 openCapture(File dir, boolean isPhotoOnly) {
        // A plain Activity is set up as the caller. CameraActivity1.start is called from it, and
        // the intent that start sent is opened as the camera.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity1.start(caller, dir.getPath(), isPhotoOnly, 7);
        CameraActivity1 activity = open(CameraActivity1.class, started(caller, CameraActivity1.class).intent);
        closeGuides();
        return activity;
    }

    /** C8: capture mode shoots once into the caller's folder and returns the path. */
    @Test
    public void captureModeReturnsTheShotToTheCaller() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tagphoto/edit");
        CameraActivity1 activity = openCapture(dir, true);
        // With isPhotoOnly true the video button is INVISIBLE and the tag bar is GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bt_video).getVisibility());
        assertEquals(View.GONE, activity.llTags.getVisibility());
        shoot(activity);

        // One shot finishes the activity with RESULT_OK and a filePath extra naming a file in dir,
        // and no tagging screen is started.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File shot = new File(shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertEquals(dir, shot.getParentFile());
        assertTrue(shot.isFile());
        assertNull(started(activity, CameraTagActivity.class));
    }

    /** C8: capture mode with video allowed records once and returns the video; hidden controls stay hidden. */
    @Test
    public void captureModeReturnsARecordedVideo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tagphoto/edit");
        CameraActivity1 activity = openCapture(dir, false);
        // With video allowed, one press starts recording and the second stops it. That single
        // recording finishes the activity and returns an .mp4 in dir.
        click(activity, R.id.bt_video);
        click(activity, R.id.bt_shutter);
        click(activity, R.id.bt_shutter);

        assertEquals(View.GONE, activity.findViewById(R.id.bt_thumb).getVisibility());
        assertEquals(View.GONE, activity.btPhotoSet.getVisibility());
        assertTrue(activity.isFinishing());
        File video = new File(shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertEquals(dir, video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
    }

    /** C9: the thumbnail opens the viewer over the gallery's photos, newest first. */
    @Test
    public void thumbnailOpensTheViewer() throws Exception {
        // The two photos differ in colour and are 60,000 ms apart, so newest-first order puts
        // IMG_new at position 0.
        long now = System.currentTimeMillis();
        photo(cameraDir(), "IMG_old.jpg", Color.RED, now - 60_000);
        photo(cameraDir(), "IMG_new.jpg", Color.BLUE, now);
        MainActivity main = start(MainActivity.class);
        // The camera is opened only once MainActivity has filled Utils.mAllPhotoList with both
        // photos.
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 2));
        click(main, R.id.bt_camera);
        CameraActivity1 activity = open(CameraActivity1.class, started(main, CameraActivity1.class).intent);
        closeGuides();
        click(activity, R.id.bt_thumb);
        closeGuides();

        PhotoViewer viewer = activity.findViewById(R.id.photo_viewer);
        assertTrue(viewer.isImageShowing());
        assertEquals(0, viewer.getCurrentPosition());
        // Back first closes the viewer, and the activity must stay open.
        activity.onBackPressed();
        settle();
        assertFalse(viewer.isImageShowing());
        assertFalse(activity.isFinishing());
    }
}
