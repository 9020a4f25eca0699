package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.host.ShadowWidgetLauncher;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoWidgetProvider;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/** Helpers of the shortcut tests: a widget on the home screen, the launcher's shortcuts, taps. */
@Config(shadows = ShadowWidgetLauncher.class)
abstract class ShortcutAppTest extends UserAppTest {

    /** ButterKnife's clicks are off until a re-enable that an earlier test's looper may have kept. */
    @Before
    public void clicksOn() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    static View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        return shadowOf(manager).getViewFor(
                shadowOf(manager).createWidget(PhotoWidgetProvider.class, R.layout.widget_layout));
    }

    static ShortcutManager launcher() {
        return app().getSystemService(ShortcutManager.class);
    }

    static ShortcutInfo shortcut(java.util.List<ShortcutInfo> list, String id) {
        for (ShortcutInfo info : list) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    static ShortcutEntity saved(int id) {
        return new Gson().fromJson(Cache.readString("shortcut_" + id, null), ShortcutEntity.class);
    }

    /** The screen a tap asked for (for a result), with its request code checked by the caller. */
    static Intent started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Cell i of the shortcut list (the list's own header comes first). */
    static View cell(ShortcutActivity list, int i) {
        return row(list, R.id.recycler_view, i + 1).itemView;
    }

    static String cellName(ShortcutActivity list, int i) {
        return ((TextView) cell(list, i).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps the control that shows text, somewhere under root. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
