/*
 * Tests sharing from MainActivity: the quick-share popup reached through 分享 in the viewer or in
 * the select-mode option bar, and ShareAdvancedActivity, which uploads the chosen files and shows
 * a link from the server. A target app counts as installed only once install has registered an
 * activity for its package with ACTION_SEND filters in the shadow PackageManager. Each test makes
 * files in the camera folder, opens home, picks cells, chooses 分享, then taps buttons in the latest
 * PopupWindow and checks the started intents, toasts, dialogs, clipboard and the server's content.
 * Sign-in goes through MainService against the same server, and videos get their metadata from
 * ShadowMediaMetadataRetriever.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyletec.librxutils.RxUtils;
import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.photo.activity.ShareAdvancedActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoShareAdapter;
import com.ixretia.tagphoto.mvp.view.user.activity.LoginActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** S1 quick share and S2 advanced share link, from the viewer's and the option bar's 分享. */
public class MainActivityShareTest extends GalleryBase {
    /**
     * Package names used both to install a target and to match the package of a sent intent; the
     * bt_share_way_2 button goes to WECHAT.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";

    /** Signs in on the server stand-in with the code it issued, as login does. */
    private static void signIn(String phone) {
        // A MainService client from RxUtils; blockingFirst makes each call finish before the next
        // step.
        MainService api = RxUtils.retrofit(app(), MainService.class);
        api.loginCaptcha(phone).blockingFirst();
        // The code is the one the server last issued for this phone, and Utils.saveUserInfo stores
        // the returned user so the app sees a signed-in session.
        Utils.saveUserInfo(app(), api.login(new MainService.LoginRequest(phone, server.lastCode(phone), null))
                .blockingFirst().getData());
    }

    /** Makes a share target app present: an activity of pkg that takes ACTION_SEND of anything. */
    private static void install(String pkg, String activity) throws Exception {
        ComponentName component = new ComponentName(pkg, activity);
        // A component is added only if it is not already there, so calling this more than once in
        // a test does no harm.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The share menu, the link view and the day picker are all popups, so the newest one is the
     * one the test means.
     */
    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static void tap(int id) {
        // Looks only inside the latest popup's content, so a button in an older popup cannot be
        // reached this way.
        popup().getContentView().findViewById(id).performClick();
        settle();
    }

    private static void option(ViewGroup options, String text) {
        // item is applied twice, first to the bar and then to the view it returns, and the result
        // is clicked and settled.
        item((ViewGroup) item(options, text), text).performClick();
        settle();
    }

    /** The bytes behind a content or http address. */
    private static byte[] read(Uri uri) throws Exception {
        // http and https addresses (server pages and uploads) are opened as URLs; any other
        // scheme, such as content, goes through the ContentResolver.
        try (InputStream in = uri.getScheme().startsWith("http") ? new URL(uri.toString()).openStream()
                : app().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** JPEG keeps a colour to within a few steps. */
    private static void assertColor(int expected, int actual) {
        // Passes when the summed absolute channel differences are under 24; expected (255,0,0)
        // against actual (250,3,2) gives 5+3+2 = 10. On failure the message is the actual colour
        // in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    private static File video(String name, int color) throws Exception {
        File file = new File(cameraDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the file content to upload and compare; everything a decoder
            // would read comes from the shadow metadata below.
            out.write(new byte[2048]);
        }
        // A 32x24 frame in one colour, so the cover made from it can be checked by a single pixel.
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // What a device's decoder reads from a real video: its size, length and first frame.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        // Registered at time 0, which matches the duration of "0".
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
        return file;
    }

    /** S1: one photo from the viewer goes to WeChat as the photo itself, then to the system share sheet. */
    @Test
    public void viewerSharesOnePhoto() throws Exception {
        File photo = photo(cameraDir(), "IMG_one.jpg", Color.RED, System.currentTimeMillis());
        install(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        MainActivity activity = home();
        // Tapping the only cell opens it in the viewer, whose own option bar is used below.
        cell(activity, 0).performClick();
        settle();
        ViewGroup options = activity.mPhotoViewer.findViewById(R.id.vp_edit);

        option(options, "分享");
        // The target is installed, so the photo is sent straight to its package.
        tap(R.id.bt_share_way_2);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(WECHAT, sent.getPackage());
        Bitmap shared = BitmapFactory.decodeStream(app().getContentResolver()
                .openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The stream is decoded as an image and checked for a width of 64 and red within JPEG
        // tolerance.
        assertEquals(64, shared.getWidth());
        assertColor(Color.RED, shared.getPixel(10, 10));
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
        // A successful share closes the menu, so it has to be opened again before the next tap.
        assertFalse(popup().isShowing());

        option(options, "分享");
        tap(R.id.bt_share_way_5);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The system chooser wraps the real intent in EXTRA_INTENT, and its stream must hold the
        // file's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(inner.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** S1: one video is uploaded to the server, then shared to WeChat as its address with a cover made in /edit. */
    @Test
    public void viewerSharesOneVideoByItsUpload() throws Exception {
        // Video sharing uploads first, so a signed-in user is needed.
        signIn("13800000011");
        File video = video("VID_20260301_100000.mp4", Color.GREEN);
        install(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();

        option(activity.mPhotoViewer.findViewById(R.id.vp_edit), "分享");
        tap(R.id.bt_share_way_2);
        Intent[] sent = new Intent[1];
        // The one-slot array lets the lambda keep the intent; polling is needed because the start
        // comes only after the upload ends.
        assertTrue(waitFor(() -> (sent[0] = nextStarted()) != null));
        assertEquals(WECHAT, sent[0].getPackage());
        // The text is three lines: the first two are fixed, and the third is the upload's address,
        // which must give back the video's bytes.
        String[] text = sent[0].getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(Arrays.asList("视频", "暂无描述"), Arrays.asList(text).subList(0, 2));
        assertArrayEquals(Files.readAllBytes(video.toPath()), read(Uri.parse(text[2])));
        // Exactly one cover file in the edit folder beside the camera folder, coloured from the
        // frame registered in video.
        File[] covers = new File(cameraDir().getParentFile(), "edit").listFiles();
        assertEquals(1, covers.length);
        assertColor(Color.GREEN, BitmapFactory.decodeFile(covers[0].getPath()).getPixel(5, 5));
        assertNotNull(sent[0].getClipData());
    }

    /** Opens home, selects every photo and opens the share menu. */
    private static MainActivity shareAllFromHome() {
        MainActivity activity = home();
        // The long press enters select mode with cell 0; select all then takes every photo before
        // the menu opens.
        cell(activity, 0).performLongClick();
        settle();
        click(activity, R.id.bt_select_all);
        option(activity.findViewById(R.id.vp_edit), "分享");
        return activity;
    }

    /**
     * S1: four selected photos go to QQ together; WeChat, not on the device, is refused with the
     * menu left open; Moments, which takes one photo, offers to export them instead.
     */
    @Test
    public void batchSharesFourPhotos() throws Exception {
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // Each photo is one second older than the last, so the grid order is fixed.
            photo(cameraDir(), "IMG_" + i + ".jpg", Color.BLUE, t - i * 1000);
        }
        install(QQ, "com.tencent.mobileqq.activity.JumpActivity");
        MainActivity activity = shareAllFromHome();

        // WECHAT is not registered here: the tap gives the not-installed toast and leaves the menu
        // open.
        tap(R.id.bt_share_way_2);
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());
        // This target takes one photo only, so four selected photos turn into an export question;
        // that dialog is cancelled and the menu is opened again.
        tap(R.id.bt_share_way_3);
        assertEquals("是否导出选中的4张图片到系统相册?",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.uikit_dialog_message)));
        ShadowDialog.getLatestDialog().cancel();
        option(activity.findViewById(R.id.vp_edit), "分享");
        tap(R.id.bt_share_way_4);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The batch goes to QQ through an explicit component, and all four photos arrive in a
        // single ACTION_SEND_MULTIPLE.
        assertEquals(QQ, sent.getComponent().getPackageName());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, streams.size());
        assertFalse(popup().isShowing());
    }

    /**
     * S2: a photo with a video is taken to advanced share, which keeps them when turned; with memo,
     * lock, show-info and two days it uploads both and shows the server's link, which it copies,
     * hands to the system and to WeChat; the server's page shows the memo, the photos with their
     * note and tag, and the same last day as the menu.
     */
    @Test
    public void advancedShareMakesTheServersLink() throws Exception {
        signIn("13800000012");
        File photo = photo(cameraDir(), "IMG_p.jpg", Color.RED, System.currentTimeMillis());
        File video = video("VID_v.mp4", Color.GREEN);
        // The video is a minute older, so the photo comes first, which is the order the page's src
        // attributes are checked in.
        video.setLastModified(System.currentTimeMillis() - 60_000);
        // Gives the photo's stored asset a note and a tag that the server page must show later.
        asset("IMG_p.jpg", (realm, asset) -> {
            asset.setFile_desc("海边");
            tag(realm, asset, "旅行");
        });
        install(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        MainActivity activity = shareAllFromHome();
        // A mixed photo-and-video selection takes the WECHAT button to ShareAdvancedActivity
        // instead of sending.
        tap(R.id.bt_share_way_2);
        Intent next = nextStarted();
        assertEquals(ShareAdvancedActivity.class.getName(), next.getComponent().getClassName());

        // recreate rebuilds the activity as a turn would; the share list has to survive it.
        ShareAdvancedActivity share = Robolectric.buildActivity(ShareAdvancedActivity.class, next).setup().recreate().get();
        settle();
        ((EditText) share.findViewById(R.id.et_input)).setText("周末的照片");
        click(share, R.id.bt_lock);
        click(share, R.id.bt_show_info);
        click(share, R.id.bt_delete_time);
        ((WheelView) popup().getContentView().findViewById(R.id.wheel_view)).setCurrentItem(1);
        tap(R.id.bt_ok);
        assertEquals("2天后失效", text(share.findViewById(R.id.tv_delete_time)));
        click(share, R.id.tv_menu);
        // The upload runs after tv_menu, so the link popup is awaited for up to 10_000 ms.
        assertTrue(waitFor(() -> popup().getContentView().findViewById(R.id.tv_link) != null, 10_000));

        String link = text(popup().getContentView().findViewById(R.id.tv_link));
        String expire = text(popup().getContentView().findViewById(R.id.tv_expire));
        assertTrue(expire, expire.startsWith("有效期2天，截止日期"));
        tap(R.id.bt_share_way_1);
        assertEquals("已复制链接到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The link is the memo, a space, then the server's s/ address; url keeps only the part
        // from "http" onward.
        assertTrue(link, link.startsWith("周末的照片 " + server.baseUrl() + "s/"));
        String url = link.substring(link.indexOf("http"));
        String page = new String(read(Uri.parse(url)), StandardCharsets.UTF_8);
        // +2 skips the two characters of 日期, leaving only the end date, which the page must repeat
        // after its own prefix.
        assertTrue(page, page.contains("<p>周末的照片</p><p>有效期至" + expire.substring(expire.indexOf("日期") + 2) + "</p>"));
        assertTrue(page, page.contains("<p>海边</p><span>#旅行 </span>"));
        // Exactly two src attributes, photo then video, each ending in its file name and serving
        // its exact bytes.
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(page);
        for (File file : new File[]{photo, video}) {
            assertTrue(src.find());
            assertTrue(src.group(1).endsWith(file.getName()));
            assertArrayEquals(Files.readAllBytes(file.toPath()), read(Uri.parse(src.group(1))));
        }
        assertFalse(src.find());

        tap(R.id.bt_share_way_5);
        Intent chooser = nextStarted();
        // The chooser gets the whole link text, while the WECHAT intent's text only has to end
        // with a newline and the bare url.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.bt_share_way_2);
        Intent wechat = nextStarted();
        assertEquals(WECHAT, wechat.getPackage());
        assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
    }

    /**
     * S2's checks: advanced share needs sign-in, then VIP for 200 MB or more and for an expiry past
     * the second choice; a photo dragged to the bin and confirmed leaves the share.
     */
    @Test
    public void advancedShareKeepsItsChecks() throws Exception {
        long t = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, t);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, t - 1000);
        // setLength makes the video exactly 200 MiB, the size that must ask for VIP.
        try (RandomAccessFile big = new RandomAccessFile(video("VID_big.mp4", Color.GREEN), "rw")) {
            big.setLength(200L * 1024 * 1024);
        }
        // Writing the file changed its time, so it is set back; the order is then a (cell 0), b
        // (cell 1), VID_big (cell 2).
        new File(cameraDir(), "VID_big.mp4").setLastModified(t - 2000);
        MainActivity activity = home();
        cell(activity, 0).performLongClick();
        // The long press selects IMG_a and this tap adds the big video.
        cell(activity, 2).performClick();
        settle();
        option(activity.findViewById(R.id.vp_edit), "分享");
        // With no user, bt_share_way_1 starts LoginActivity and keeps the menu open.
        tap(R.id.bt_share_way_1);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(popup().isShowing());
        signIn("13800000013");
        tap(R.id.bt_share_way_1);
        // Once signed in, the 200 MiB selection brings up the VIP offer and starts nothing.
        assertVipOffered();
        assertNull(nextStarted());
        popup().dismiss();

        // Deselects the video and adds IMG_b, leaving two small photos that may open advanced
        // share.
        cell(activity, 2).performClick();
        cell(activity, 1).performClick();
        settle();
        option(activity.findViewById(R.id.vp_edit), "分享");
        tap(R.id.bt_share_way_1);
        ShareAdvancedActivity share = start(ShareAdvancedActivity.class, nextStarted());
        click(share, R.id.bt_delete_time);
        ((WheelView) popup().getContentView().findViewById(R.id.wheel_view)).setCurrentItem(2);
        tap(R.id.bt_ok);
        assertVipOffered();
        assertEquals("1天后失效", text(share.findViewById(R.id.tv_delete_time)));
        popup().dismiss();

        RecyclerView photos = share.findViewById(R.id.rv_photos);
        List<PhotoEntity> shared = ((PhotoShareAdapter) photos.getAdapter()).getData();
        // The second entry's name is recorded before the first entry is dragged away.
        String kept = shared.get(1).getFileName();
        int[] from = new int[2];
        photos.getChildAt(0).getLocationOnScreen(from);
        long down = SystemClock.uptimeMillis();
        // Pressing on the first item shows the ll_delete bin; the move and up at the bin's centre
        // drop it there, and the dialog confirms.
        touch(share, down, MotionEvent.ACTION_DOWN, from[0] + 20, from[1] + 20);
        settle();
        View bin = share.findViewById(R.id.ll_delete);
        assertEquals(View.VISIBLE, bin.getVisibility());
        int[] to = new int[2];
        bin.getLocationOnScreen(to);
        touch(share, down, MotionEvent.ACTION_MOVE, to[0] + bin.getWidth() / 2f, to[1] + bin.getHeight() / 2f);
        touch(share, down, MotionEvent.ACTION_UP, to[0] + bin.getWidth() / 2f, to[1] + bin.getHeight() / 2f);
        dialogButton(R.id.uikit_dialog_positive);
        assertEquals(Arrays.asList(kept), names(shared));
        assertEquals(1, photos.getChildCount());
    }

    /** The VIP offer: the server's picture for it, in a dialog, which the user then closes. */
    private static void assertVipOffered() {
        // The offer counts as shown when the latest dialog is open and the first child of its
        // content is an ImageView.
        assertTrue(waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView;
        }));
        ShadowDialog.getLatestDialog().cancel();
        settle();
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, eventTime is now, and metaState is 0;
        // recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View view) {
        // Casts any view to TextView to read its text.
        return ((TextView) view).getText().toString();
    }
}
