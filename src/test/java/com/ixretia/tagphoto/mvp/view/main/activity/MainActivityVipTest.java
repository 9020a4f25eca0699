/*
 * Tests the VIP offer that a signed-in but unpaid user gets on tapping 私密加锁 in the viewer. The
 * user signs in through MainService, first asking for a captcha and then logging in with it, and
 * the returned user info is saved before home() so the activity starts signed in. The VIP
 * picture's active areas come from AppConfig.ModalBean, which holds a design size plus an exit
 * rect and a navigate rect. tap scales design-space points to view pixels, so the areas are hit
 * whatever size the picture is laid out at.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyletec.librxutils.RxUtils;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.AppConfig;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.user.activity.UserVipActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

public class MainActivityVipTest extends GalleryBase {

    /** The VIP picture in its dialog, once it has loaded and shows; else null. */
    private static ImageView modal() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When dialog is null, content is null and the instanceof test fails before
        // dialog.isShowing() can run, so no NullPointerException occurs.
        View content = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Null also while the content is not yet an ImageView, that is, before the picture has
        // loaded, and after the dialog is dismissed.
        return content instanceof ImageView && dialog.isShowing() ? (ImageView) content : null;
    }

    /** A tap where the picture shows the point (x, y) of its design space. */
    private static void tap(ImageView picture, AppConfig.ModalBean bean, float x, float y) {
        // Float scaling: with a design width of 750 and a view width of 375, design x 100 maps to
        // view x 50.
        float viewX = x * picture.getWidth() / bean.size.width;
        float viewY = y * picture.getHeight() / bean.size.height;
        long time = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point and time makes a tap; each event is recycled
        // after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, viewX, viewY, 0);
            picture.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private static void tapCentre(ImageView picture, AppConfig.ModalBean bean, AppConfig.Rect area) {
        // Dividing by 2f keeps the half pixel of odd widths, so the tap lands on the true centre.
        tap(picture, bean, area.x + area.width / 2f, area.y + area.height / 2f);
    }

    /**
     * P5, gate 0 from the viewer's 私密加锁: a signed-in user who has not paid gets the server's VIP
     * picture; a tap beside its areas does nothing, its close area shuts it, its button opens the
     * VIP page. The photo stays unlocked.
     */
    @Test
    public void viewerLockOffersVipToAnUnpaidUser() throws Exception {
        photo(cameraDir(), "IMG_a.jpg", Color.RED, System.currentTimeMillis());
        MainService api = RxUtils.retrofit(app(), MainService.class);
        // blockingFirst waits for each call, so the login request can use the code that the
        // captcha request issued.
        api.loginCaptcha("13800001011").blockingFirst();
        Utils.saveUserInfo(app(), api.login(new MainService.LoginRequest("13800001011",
                server.lastCode("13800001011"), null)).blockingFirst().getData());
        MainActivity activity = home();
        cell(activity, 0).performClick();
        settle();
        ViewGroup options = activity.mPhotoViewer.findViewById(R.id.vp_edit);
        View lock = item((ViewGroup) item(options, "私密加锁"), "私密加锁");
        // The simi modal bean supplies the rects that the taps below aim at.
        AppConfig.ModalBean bean = Utils.getAppConfig().modals.simi;

        lock.performClick();
        // The picture loads asynchronously, so the test waits until modal() can find it.
        assertTrue(waitFor(() -> modal() != null));
        ImageView picture = modal();
        // A point 10 units left of the exit rect and 10 above the navigate rect, chosen to lie
        // beside both areas; the dialog must stay open.
        tap(picture, bean, bean.exitRect.x - 10, bean.navigateRect.y - 10);
        assertTrue(modal() != null);
        tapCentre(picture, bean, bean.exitRect);
        assertNull(modal());
        // Closing starts no activity.
        assertNull(nextStarted());

        lock.performClick();
        assertTrue(waitFor(() -> modal() != null));
        tapCentre(modal(), bean, bean.navigateRect);
        assertNull(modal());
        assertEquals(UserVipActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The offer locks nothing: the list item is not locked, and the row is either absent or
        // not private.
        assertFalse(activity.mPhotoList.get(0).isLock());
        RMAsset asset = Realm.getDefaultInstance().where(RMAsset.class).equalTo("file_name", "IMG_a.jpg").findFirst();
        assertTrue(asset == null || !asset.isIs_private());
    }
}
