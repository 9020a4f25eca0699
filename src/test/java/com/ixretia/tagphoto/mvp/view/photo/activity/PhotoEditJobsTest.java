/*
 * Exercises the photo editor hub, its five tools and two older screens that open the hub, all as
 * real activities under Robolectric. Tool tests go through tool(), which opens the hub on a file,
 * taps the tool's row and starts the recorded intent, so each tool gets the hub's own extras. A
 * tool answers with RESULT_OK and a savePath under the Cache root's /edit, which saved() checks
 * and decodes. The hub answers with a filePath in its target folder. Pixel checks use small
 * made-up images whose colours make the expected change easy to read, such as the red-minus-green
 * spread used for filters.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.ixretia.tagphoto.mvp.view.photo.component.zoomable.ZoomableDraweeView;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.view.ImageGLSurfaceView;

import me.kareluo.imaging.view.IMGStickerTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** E1–E8: the photo editor hub, its five tools and the two legacy screens that open it. */
public class PhotoEditJobsTest extends AppTest {
    /**
     * The order matches the hub's rows: the tool at index i is the one opened by tapping position
     * i, which the loops and tool() rely on.
     */
    private static final List<Class<? extends Activity>> TOOLS = Arrays.asList(PhotoCropActivity.class,
            PhotoFilterActivity.class, PhotoHueActivity.class, PhotoDoodleActivity.class, PhotoTextActivity.class);

    /** E1: each tool opens on the current image with 14113; a tool's result becomes the current image; save copies it. */
    @Test
    public void hubOpensEachToolAndSavesTheLastResult() throws Exception {
        File source = photo(cameraDir(), "IMG_a.jpg", Color.RED, 1000);
        // A target folder separate from the source's, so the save can be told apart by its parent
        // folder.
        File target = new File(cameraDir(), "out");
        EditPhotoActivity hub = start(EditPhotoActivity.class, hubIntent(source, target));
        ShadowActivity.IntentForResult next = null;
        // Before any result comes back, every tool is opened on the original source; next ends up
        // holding the last tool's start.
        for (int i = 0; i < TOOLS.size(); i++) {
            clickItem(hub, R.id.rv_edit, i);
            next = shadowOf(hub).getNextStartedActivityForResult();
            assertEquals(TOOLS.get(i).getName(), next.intent.getComponent().getClassName());
            assertEquals(14113, next.requestCode);
            assertEquals(source.getPath(), next.intent.getStringExtra("filePath"));
        }
        File edited = photo(new File(Cache.getRealFilePath("/edit")), "1.jpg", Color.BLUE, 2000);
        // A result with savePath replaces the hub's current image, so the filter opened next must
        // receive the edited file's path.
        shadowOf(hub).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("savePath", edited.getPath()));
        clickItem(hub, R.id.rv_edit, 1);
        assertEquals(edited.getPath(), shadowOf(hub).getNextStartedActivityForResult().intent.getStringExtra("filePath"));

        click(hub, R.id.bt_save);
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        File saved = new File(shadowOf(hub).getResultIntent().getStringExtra("filePath"));
        assertEquals(target, saved.getParentFile());
        assertTrue(saved.getName().startsWith("IMAGE_EDIT_"));
        // Saving copies the current image byte for byte into the target folder under the
        // IMAGE_EDIT_ prefix, then closes the hub.
        assertTrue(Arrays.equals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(saved.toPath())));
        assertTrue(hub.isFinishing());
    }

    /** E1: back with no edit leaves at once; cancel or back after an edit asks, and only 放弃 leaves. */
    @Test
    public void leavingWithAnEditAsksFirst() throws Exception {
        File source = photo(cameraDir(), "IMG_a.jpg", Color.RED, 1000);
        EditPhotoActivity hub = start(EditPhotoActivity.class, hubIntent(source, cameraDir()));
        // With no edit yet, back closes the hub without any dialog.
        hub.onBackPressed();
        assertTrue(hub.isFinishing());

        hub = start(EditPhotoActivity.class, hubIntent(source, cameraDir()));
        clickItem(hub, R.id.rv_edit, 0);
        ShadowActivity.IntentForResult crop = shadowOf(hub).getNextStartedActivityForResult();
        File edited = photo(new File(Cache.getRealFilePath("/edit")), "1.jpg", Color.BLUE, 2000);
        shadowOf(hub).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("savePath", edited.getPath()));
        hub.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否放弃当前的编辑", ((TextView) dialog.findViewById(R.id.uikit_dialog_message)).getText().toString());
        // The negative button keeps the hub open. Then the cancel button asks again, and the
        // positive button closes it with RESULT_CANCELED.
        dialog.findViewById(R.id.uikit_dialog_negative).performClick();
        assertFalse(hub.isFinishing());
        click(hub, R.id.bt_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.uikit_dialog_positive).performClick();
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).getResultCode());
    }

    /** E2: with 1:1 picked, OK writes a square crop under /edit and returns it as savePath. */
    @Test
    public void cropSavesTheChosenRatio() throws Exception {
        PhotoCropActivity crop = tool(photo(cameraDir(), "IMG_a.jpg", Color.RED, 1000), 0, PhotoCropActivity.class);
        // Row 1 of the ratio list is 1:1, so both sides of the saved crop come out equal, 48 and
        // 48.
        clickItem(crop, R.id.rv_radio, 1);
        click(crop, R.id.bt_ok);
        Bitmap saved = saved(crop);
        assertEquals(48, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    /** E3: a filter from AllFilters changes the photo, holding 原图 shows the original, the bar sets its strength. */
    @Test
    public void filterSavesAtTheChosenIntensity() throws Exception {
        // The source's spread, red minus green, is 200 − 60 = 140. Filter row 2 brings it to about
        // 0, and holding 原图 shows 140 again.
        PhotoFilterActivity filter = tool(photo(cameraDir(), "IMG_a.jpg", Color.rgb(200, 60, 40), 1000), 1, PhotoFilterActivity.class);
        ImageGLSurfaceView view = filter.findViewById(R.id.gl_photo);
        clickItem(filter, R.id.rv_list, 2);
        assertEquals(0, spread(shown(view)), 12);
        View origin = filter.findViewById(R.id.bt_origin);
        touch(origin, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(140, spread(shown(view)), 12);
        touch(origin, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, spread(shown(view)), 12);
        // At 50% strength the saved spread lands about halfway, near 70, within 15.
        slide(filter.findViewById(R.id.sb_intensity), 50);
        assertEquals("50%", ((TextView) filter.findViewById(R.id.tv_intensity)).getText().toString());
        click(filter, R.id.bt_ok);
        assertEquals(70, spread(centre(saved(filter))), 15);
    }

    /** E3: a blend filter lays its texture from assets/filter over the photo. */
    @Test
    public void blendFilterUsesItsTexture() throws Exception {
        PhotoFilterActivity filter = tool(photo(cameraDir(), "IMG_a.jpg", Color.rgb(120, 120, 120), 1000), 1, PhotoFilterActivity.class);
        // On a neutral grey of 120, row 5's texture leaves blue more than 20 above red.
        clickItem(filter, R.id.rv_list, 5);
        click(filter, R.id.bt_ok);
        int pixel = centre(saved(filter));
        assertTrue(Color.blue(pixel) - Color.red(pixel) > 20);
    }

    /** E4: brightness +30 makes the saved photo brighter; each item brings back its own value, 6 being neutral. */
    @Test
    public void hueSavesABrighterPhoto() throws Exception {
        PhotoHueActivity hue = tool(photo(cameraDir(), "IMG_a.jpg", Color.rgb(100, 90, 80), 1000), 2, PhotoHueActivity.class);
        SeekBar bar = hue.findViewById(R.id.sb_intensity);
        TextView label = hue.findViewById(R.id.tv_intensity);
        // Three steps above the neutral 6 read +30.
        slide(bar, 9);
        assertEquals("+30", label.getText().toString());
        clickItem(hue, R.id.rv_list, 1);
        assertEquals(6, bar.getProgress());
        slide(bar, 9);
        // Each row keeps its own value: row 1 set to 9 after row 0 was set to 9, so both rows read
        // 9 when selected again.
        clickItem(hue, R.id.rv_list, 0);
        assertEquals(9, bar.getProgress());
        clickItem(hue, R.id.rv_list, 1);
        assertEquals(9, bar.getProgress());
        assertEquals("+30", label.getText().toString());
        click(hue, R.id.bt_ok);
        int pixel = centre(saved(hue));
        // From the source's green of 90 the saved green must exceed 150, and the red-blue gap must
        // grow from 20 to over 25.
        assertTrue(Color.green(pixel) > 150);
        assertTrue(Color.red(pixel) - Color.blue(pixel) > 25);
    }

    /** E3, E4: while storage is still asked for, the bar, 原图, the hue items and OK wait for the photo; a brightness set meanwhile is kept. */
    @Test
    public void toolsWorkBeforeThePhotoLoads() throws Exception {
        File source = photo(cameraDir(), "IMG_a.jpg", Color.rgb(100, 90, 80), 1000);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying storage keeps the photo from loading, so the inputs below reach the tools before
        // they have an image.
        shadowOf(app()).denyPermissions(storage);
        PhotoFilterActivity filter = tool(source, 1, PhotoFilterActivity.class);
        slide(filter.findViewById(R.id.sb_intensity), 50);
        touch(filter.findViewById(R.id.bt_origin), MotionEvent.ACTION_DOWN, 1, 1);
        touch(filter.findViewById(R.id.bt_origin), MotionEvent.ACTION_UP, 1, 1);
        click(filter, R.id.bt_ok);
        // OK does nothing while the photo is unloaded, so the filter stays open.
        assertFalse(filter.isFinishing());

        PhotoHueActivity hue = tool(source, 2, PhotoHueActivity.class);
        clickItem(hue, R.id.rv_list, 0);
        slide(hue.findViewById(R.id.sb_intensity), 9);
        shadowOf(app()).grantPermissions(storage);
        // new int[2] is all zeros, which is PackageManager.PERMISSION_GRANTED for both
        // permissions, and the request code is taken from the activity's own last request.
        hue.onRequestPermissionsResult(shadowOf(hue).getLastRequestedPermission().requestCode, storage, new int[2]);
        settle();
        click(hue, R.id.bt_ok);
        // The brightness slid before loading is still applied once the photo arrives.
        assertTrue(Color.green(centre(saved(hue))) > 150);
    }

    /**
     * E5: a wide red stroke and a mosaic stroke show where they were drawn; undo takes back the
     * last pen and mosaic strokes, redo brings back the mosaic; the eraser wipes pen strokes.
     */
    @Test
    public void doodleSavesStrokesWhereTheyWereDrawn() throws Exception {
        // A 160 by 120 white image with black bars 4 px wide every 8 px, so bars cover x 80–83 and
        // white covers x 84–87.
        Bitmap stripes = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.WHITE);
        for (int x = 0; x < 160; x += 8) {
            new Canvas(stripes).drawRect(x, 0, x + 4, 120, new Paint());
        }
        PhotoDoodleActivity doodle = tool(jpeg("IMG_s.jpg", stripes), 3, PhotoDoodleActivity.class);
        View canvas = doodle.findViewById(R.id.image_canvas);
        slide(doodle.findViewById(R.id.sb_intensity), 8);
        // First stroke across the middle row, y 60; then a stroke at row 30 with colour 6 and one
        // at row 90 with colour 5.
        swipe(canvas, 0.5f);
        RadioGroup colors = doodle.findViewById(R.id.cg_colors);
        colors.getChildAt(6).performClick();
        swipe(canvas, 0.25f);
        colors.getChildAt(5).performClick();
        swipe(canvas, 0.75f);
        click(doodle, R.id.bt_undo);
        // Two undos take back the row 90 and row 30 strokes; the redo restores only the row 30
        // stroke.
        click(doodle, R.id.bt_undo);
        click(doodle, R.id.bt_redo);
        click(doodle, R.id.bt_eraser);
        // The eraser runs along row 60 from x 16 to 72, so x 110 keeps the first stroke.
        swipe(canvas, 0.5f, 0.1f, 0.45f);
        click(doodle, R.id.bt_ok);

        Bitmap saved = saved(doodle);
        // Row 63 is three pixels under the stroke's centre line, so it lies inside the wide
        // stroke.
        int red = saved.getPixel(110, 63);
        assertTrue(Color.red(red) - Color.green(red) > 100);
        // At x 45 the pen stroke is erased and the white shows, with green near 255.
        assertEquals(255, Color.green(saved.getPixel(45, 60)), 60);
        // Pixel 81 lies on a bar and 85 between bars. At row 30 they look alike because the
        // restored mosaic covers them; at row 90 they differ sharply because that stroke was
        // undone.
        assertTrue(Math.abs(Color.green(saved.getPixel(81, 30)) - Color.green(saved.getPixel(85, 30))) < 60);
        assertTrue(Math.abs(Color.green(saved.getPixel(81, 90)) - Color.green(saved.getPixel(85, 90))) > 150);
    }

    /** E6: a text added, tapped and changed, then coloured red, is drawn in the middle of the saved photo. */
    @Test
    public void textIsDrawnWhereItSits() throws Exception {
        Bitmap plain = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.DKGRAY);
        PhotoTextActivity text = tool(jpeg("IMG_t.jpg", plain), 4, PhotoTextActivity.class);
        click(text, R.id.bt_add_text);
        // The add dialog is titled 添加文本; tapping the sticker then opens an edit dialog titled 修改文本
        // that holds the current text.
        enterText("添加文本", "Hi");
        View sticker = ((ViewGroup) text.findViewById(R.id.image_canvas)).getChildAt(0);
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        touch(sticker, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("Hi", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
        enterText("修改文本", "HHHH");
        ((RadioGroup) text.findViewById(R.id.cg_colors)).getChildAt(2).performClick();
        click(text, R.id.bt_ok);

        Bitmap saved = saved(text);
        // Over 20 red pixels are expected in the central 80 by 40 box and none in the top-left 40
        // by 40 corner.
        assertTrue(count(saved, 40, 40, 120, 80) > 20);
        assertEquals(0, count(saved, 0, 0, 40, 40));
    }

    /** E6: an empty text is not added empty: the sticker gets the placeholder text. */
    @Test
    public void emptyTextGetsThePlaceholder() throws Exception {
        PhotoTextActivity text = tool(photo(cameraDir(), "IMG_a.jpg", Color.GRAY, 1000), 4, PhotoTextActivity.class);
        click(text, R.id.bt_add_text);
        // Text of only spaces counts as empty and gets the placeholder.
        enterText("添加文本", "  ");
        ViewGroup canvas = text.findViewById(R.id.image_canvas);
        assertEquals("双击输入文本", ((IMGStickerTextView) canvas.getChildAt(0)).getTextView().getText().toString());
    }

    /** A file that does not decode closes each tool without a result, leaving the hub's image as it was. */
    @Test
    public void toolsCloseOnAnUnreadableFile() throws Exception {
        File broken = new File(cameraDir(), "IMG_x.jpg");
        // Three bytes that decode as no image; the same file goes to every tool in turn.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        for (int i = 0; i < TOOLS.size(); i++) {
            Activity tool = tool(broken, i, TOOLS.get(i));
            // Closing may happen after decoding fails, hence the wait; the tool's name labels the
            // failure.
            assertTrue(TOOLS.get(i).getSimpleName(), waitFor(tool::isFinishing));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
        }
    }

    /** E7: the legacy preview zooms on a double tap, and 编辑 opens the hub; an edit returns editType 2. */
    @Test
    public void legacyPreviewZoomsAndOpensTheEditor() throws Exception {
        File source = photo(cameraDir(), "IMG_a.jpg", Color.RED, 1000);
        PhotoActivity preview = start(PhotoActivity.class,
                new Intent(app(), PhotoActivity.class).putExtra("filePath", source.getPath()));
        ZoomableDraweeView view = preview.findViewById(R.id.iv_photo);
        doubleTap(view);
        // The first double tap zooms to 2, and the second returns to 1.
        assertEquals(2f, view.getScale(), 0.01f);
        doubleTap(view);
        assertEquals(1f, view.getScale(), 0.01f);

        clickItem(preview, R.id.rv_edit, 3);
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(14112, edit.requestCode);
        // The hub is told to save into the camera folder.
        assertEquals(Cache.getRealFilePath("/camera"), edit.intent.getStringExtra("targetDirPath"));
        File edited = photo(cameraDir(), "IMAGE_EDIT_1.jpg", Color.BLUE, 2000);
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", edited.getPath()));
        preview.finish();
        // An edit that came back makes the preview finish with editType 2.
        assertEquals(2, shadowOf(preview).getResultIntent().getIntExtra("editType", 0));
    }

    /** E8: 编辑照片 picks an image, opens the hub on it and shows the saved result; 拍照 opens the camera. */
    @Test
    public void testScreenEditsAPickedPhoto() throws Exception {
        File source = photo(cameraDir(), "IMG_a.jpg", Color.RED, 1000);
        TestActivity test = start(TestActivity.class);
        button(test, "编辑照片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(test).getNextStartedActivityForResult();
        // The picker is an ACTION_GET_CONTENT intent, and its result is a file URI for the source.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(test).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        ShadowActivity.IntentForResult edit = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(source.getPath(), edit.intent.getStringExtra("filePath"));
        assertEquals(Cache.getRealFilePath("/camera"), edit.intent.getStringExtra("targetDirPath"));

        Bitmap wide = Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888);
        File edited = jpeg("IMAGE_EDIT_1.jpg", wide);
        shadowOf(test).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", edited.getPath()));
        View photo = test.findViewById(R.id.iv_photo);
        // The screen tags the photo view with an int array once it shows the result; index 0 is
        // the width, 80 for this 80 by 20 image.
        assertTrue(waitFor(() -> photo.getTag() instanceof int[]));
        assertEquals(80, ((int[]) photo.getTag())[0]);

        button(test, "拍照").performClick();
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Intent hubIntent(File source, File target) {
        return new Intent(app(), EditPhotoActivity.class).putExtra("filePath", source.getPath())
                .putExtra("targetDirPath", target.getPath());
    }

    /** Opens the hub on the file and starts its tool at position, as a tap on it does. */
    private static <T extends Activity> T tool(File source, int position, Class<T> type) {
        // The hub's target is the camera folder, which tool results don't use since saved()
        // expects /edit.
        EditPhotoActivity hub = start(EditPhotoActivity.class, hubIntent(source, cameraDir()));
        clickItem(hub, R.id.rv_edit, position);
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling first lays out the row; findViewHolderForAdapterPosition returns null for a
        // position that has not been laid out.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The image a tool returned: RESULT_OK with a file under the Cache root's /edit. */
    private static Bitmap saved(Activity tool) {
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        File file = new File(shadowOf(tool).getResultIntent().getStringExtra("savePath"));
        // The parent folder must be exactly /edit under the Cache root, and the file must decode.
        assertEquals(new File(Cache.getRealFilePath("/edit")), file.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(bitmap);
        return bitmap;
    }

    private static int spread(int pixel) {
        // Red minus green: 140 for rgb(200, 60, 40), and 0 for any grey.
        return Color.red(pixel) - Color.green(pixel);
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: a 160 by 120 image gives (80, 60).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre pixel of what the filter view shows now. */
    private static int shown(ImageGLSurfaceView view) {
        int[] pixel = new int[1];
        // The callback writes into the array; if it has not run by the return, the result stays 0.
        view.getResultBitmap(bitmap -> pixel[0] = centre(bitmap));
        return pixel[0];
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are view-local. Each call settles, so a down and its up are handled one at a
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        settle();
    }

    /** Moves the bar with the arrow keys, as a user does: each step reports fromUser. */
    private static void slide(SeekBar bar, int to) {
        // Each key press moves one step toward to, which must lie within the bar's range for the
        // loop to end.
        while (bar.getProgress() != to) {
            bar.onKeyDown(bar.getProgress() < to ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        settle();
    }

    private static File jpeg(String name, Bitmap bitmap) throws Exception {
        File file = new File(cameraDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is written as JPEG at quality 95 into the camera folder.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Drags a finger across the view at height y, from x0 to x1 (fractions of its size). */
    private static void swipe(View view, float y, float... x) {
        float x0 = x.length > 0 ? x[0] : 0.2f;
        float x1 = x.length > 1 ? x[1] : 0.8f;
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        // y is mapped as a fraction of a 160 by 120 image fitted to the view's width and centred:
        // y 0.25 is 30 image rows above the centre, which is row 30.
        float py = view.getHeight() / 2f + (y - 0.5f) * 120 * w / 160f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, py, 0));
        // Ten moves at times t+1 to t+10 between x0 and x1, then the up at t+11.
        for (int i = 1; i <= 10; i++) {
            float px = (x0 + (x1 - x0) * i / 10) * w;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, px, py, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1 * w, py, 0));
        settle();
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Both taps last 60 ms, with the second down 100 ms after the first (times t, t+60,
            // t+100, t+160), all at the view's centre.
            long down = t + (i / 2) * 100;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t + i * 50 + (i % 2) * 10, actions[i], x, y, 0));
        }
        settle();
    }

    /** Types into the text dialog with the given title and confirms it. */
    private static void enterText(String title, String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is checked first, so text goes into the dialog the test expects.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.uikit_dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input)).setText(value);
        dialog.findViewById(R.id.uikit_dialog_positive).performClick();
        settle();
    }

    /** How many pixels in the rectangle are red (text in the red of the colour row). */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = bitmap.getPixel(x, y);
                // Red means red above 150 with green below 110.
                n += Color.red(p) > 150 && Color.green(p) < 110 ? 1 : 0;
            }
        }
        return n;
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match anywhere in the window; the call throws if no view has the text.
        return found.get(0);
    }
}
