/*
 * Exercises RxUtils and RxImageUtils against the server AppTest starts and Robolectric's system
 * services. A Retrofit service has its replies unwrapped by BaseResponse.data, a single location
 * fix comes through the shadow LocationManager, and images come from a FileServer URL and from a
 * JPEG on disk. Results arrive on other threads, so each test collects them in a thread-safe list
 * or array and polls with waitFor.
 */
package com.cyletec.librxutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cyletec.librxutils.exception.ApiException;
import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.host.FileServer;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.AppConfig;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

public class RxUtilsTest extends AppTest {

    /** L1: services talk to the app's server; a successful reply is unwrapped, any other ends in ApiException, shown to the user. */
    @Test
    public void servicesUnwrapTheServersReply() {
        List<Object> results = new CopyOnWriteArrayList<>();
        // onError calls super first so that HandleSubscriber's own handling runs, which is what
        // shows the toast checked below, and only then records the throwable.
        HandleSubscriber<Object> subscriber = new HandleSubscriber<Object>() {
            @Override
            public void onNext(Object data) {
                results.add(data);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                results.add(t);
            }
        };
        MainService service = RxUtils.retrofit(app(), MainService.class);
        // The app config reply must come back unwrapped as an AppConfig; the yearly price of 45 is
        // the value the server answers with.
        RxUtils.observable(BaseResponse.data(service.appConfig())).subscribe(subscriber);
        assertTrue(waitFor(() -> results.size() == 1));
        assertEquals(45f, ((AppConfig) results.get(0)).prices.year, 0);

        // Nobody is signed in, so the server refuses.
        RxUtils.observable(BaseResponse.data(service.userInfo())).subscribe(subscriber);
        // The refused call is given 15 seconds of looper clock, then waitFor's extra real-time
        // wait.
        assertTrue(waitFor(() -> results.size() == 2, 15000));
        assertTrue(results.get(1) instanceof ApiException);
        assertTrue(waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** L2: one fix from the device, in GPS coordinates; without permission the user is offered the location settings. */
    @Test
    public void locatesOnceOrOffersTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but the location permission has not been granted yet, so this first request
        // must end in ApiException and the settings dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Object[] result = new Object[1];
        Observable.create(RxUtils.location(activity)).subscribe(fix -> result[0] = fix, e -> result[0] = e);
        assertTrue(waitFor(() -> result[0] != null));
        assertTrue(result[0] instanceof ApiException);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("定位出错，是否进入位置设置？",
                ((TextView) dialog.findViewById(R.id.uikit_dialog_message)).getText().toString());
        dialog.findViewById(R.id.uikit_dialog_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission granted, the same request gets the simulated fix. The coordinates
        // are expected back unchanged within 1e-4, and RxUtils.mLocation[0] is expected to hold
        // the latitude.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        result[0] = null;
        Observable.create(RxUtils.location(activity)).subscribe(fix -> result[0] = fix, e -> result[0] = e);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.657);
        here.setLongitude(104.066);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        assertTrue(waitFor(() -> result[0] != null));
        AMapLocation fix = (AMapLocation) result[0];
        assertEquals(30.657, fix.getLatitude(), 1e-4);
        assertEquals(104.066, fix.getLongitude(), 1e-4);
        assertEquals(fix.getLatitude(), RxUtils.mLocation[0], 0);
    }

    /** L4: an image by URL fills its view (cropped to it); a local photo is decoded to fit the size asked. */
    @Test
    public void loadsImages() throws Exception {
        FileServer files = new FileServer();
        // A 40 by 20 red PNG goes into a 30 by 30 view. With cropping asked for, the bitmap shown
        // is 30 wide, and its centre pixel (15, 15) is red.
        String url = files.put("avatar.png", FileServer.png(40, 20, Color.RED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(30, 30));

        RxImageUtils.loadImage(activity, url, view, R.mipmap.user_avatar, true);
        assertTrue(waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 30));
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(15, 15));
        // The server is stopped only after the image has arrived.
        files.stop();

        // photo() writes 64 by 48 pixels. Asked for 32 by 32, the decode keeps the aspect ratio,
        // so 64 by 48 becomes 32 by 24.
        File photo = photo(cameraDir(), "IMG_1.jpg", Color.BLUE, System.currentTimeMillis());
        Bitmap[] loaded = new Bitmap[1];
        RxImageUtils.loadLocalBitmap(app(), photo.getPath(), 32, 32, bitmap -> loaded[0] = bitmap);
        assertTrue(waitFor(() -> loaded[0] != null));
        assertEquals(32, loaded[0].getWidth());
        assertEquals(24, loaded[0].getHeight());
    }
}
