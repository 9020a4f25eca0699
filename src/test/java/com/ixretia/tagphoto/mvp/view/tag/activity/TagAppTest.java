package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.xuqiqiang.uikit.utils.Cache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/** Helpers of the tag and search tests: the app's store with tagged photos, and taps by text. */
public abstract class TagAppTest extends AppTest {

    /** Opens the app's folder and store as the home screen does at start (built-in tags seeded). */
    protected static void openStore() throws InterruptedException {
        Cache.initialize(app(), "/tagphoto");
        CountDownLatch done = new CountDownLatch(1);
        RealmUtils.initDao(app(), done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Gives the photo file these tags (in this order) and this memo, as the app stores them. */
    protected static void tagPhoto(String fileName, String memo, String... tags) {
        write(realm -> {
            RMAsset asset = RealmUtils.getOrCreateRMAsset(realm, fileName);
            asset.setFile_desc(memo);
            for (String tag : tags) {
                asset.getTags().add(RealmUtils.getOrCreateRMTag(realm, tag));
            }
        });
    }

    protected static void write(Realm.Transaction transaction) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(transaction);
        realm.close();
    }

    /** The stored tag of that name, or null. */
    protected static RMTag tag(String name) {
        return RealmUtils.getRMTag(Realm.getDefaultInstance(), name);
    }

    /** The names of all stored tags, or of the photo's tags, in stored order. */
    protected static List<String> tagNames(String fileName) {
        Realm realm = Realm.getDefaultInstance();
        List<RMTag> tags = fileName == null ? realm.where(RMTag.class).findAll()
                : RealmUtils.getRMAsset(realm, fileName).getTags();
        List<String> names = new ArrayList<>();
        for (RMTag tag : tags) {
            names.add(tag.getName());
        }
        return names;
    }

    /**
     * Starts the activity as Android would, with its own copy of the intent's extras (a device
     * passes them through a parcel), and keeps its controller, to close it later.
     */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, parceled(intent)).setup().visible();
        settle();
        return controller;
    }

    /** The intent as the receiving side of a parcel gets it. */
    protected static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The shown photo cells of a grid, in order. */
    protected static List<View> cells(View view) {
        List<View> out = new ArrayList<>();
        if (view.getId() == R.id.bt_photo_cell && view.isShown()) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the shown views under root, in order. */
    protected static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> out = new ArrayList<>();
        for (View view : views) {
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first shown view under root that reads text and takes taps (or its row). */
    protected static void tap(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, found);
        for (View view : found) {
            boolean reads = ((TextView) view).getText().toString().equals(text);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (reads && view.isClickable()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("nothing to tap reads " + text);
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
