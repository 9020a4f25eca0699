/*
 * Tests the shortcut editor end to end: one full create reaches Cache, the launcher's dynamic and
 * pinned shortcuts, the home widget and the list that opened it. Further tests cover a blank name,
 * the VIP gate on lock, a launcher that cannot pin, and how a new id is chosen. Each test types a
 * name into the input, sets options through buttons, popups and taps on text, and saves through
 * the title menu.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShortcutCreateActivityTest extends ShortcutAppTest {

    /**
     * The scene and delete-time pickers open as popup windows, so the latest one is the picker
     * just opened.
     */
    private static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** W3: from the list's "add", a paid user makes a full shortcut; it lands everywhere it is used. */
    @Test
    public void savedShortcutReachesCacheLauncherWidgetAndList() {
        // A saved user with isVip true lets the lock turn on without the VIP page.
        Utils.saveUserInfo(app(), new Gson().fromJson("{token:'t',isVip:true}", UserInfo.class));
        View widget = placeWidget();
        ShortcutActivity list = start(ShortcutActivity.class);
        click(list, R.id.tv_menu);
        // Starting the editor with the list's own intent sends its result back to that list.
        ShortcutCreateActivity create = start(ShortcutCreateActivity.class, started(list));

        // The name has eleven characters, and the saved name below keeps only the first ten.
        type(create, R.id.et_input, "周末家庭聚会照片合集啊");
        tap(create.findViewById(R.id.rv_all_tags), "工作");
        click(create, R.id.bt_scene);
        // Picking this scene is saved as type 2.
        tap(popup().getContentView(), "临时");
        click(create, R.id.bt_delete_time);
        ((WheelView) popup().getContentView().findViewById(R.id.wheel_view)).setCurrentItem(3);
        tap(popup().getContentView(), "确定");
        click(create, R.id.bt_lock);
        click(create, R.id.bt_create_screen_shortcut);
        click(create, R.id.tv_menu);

        assertEquals("[1]", Cache.readString("shortcutIds", null));
        ShortcutEntity saved = saved(1);
        assertEquals("周末家庭聚会照片合集", saved.getName());
        assertEquals("工作", saved.getTags().get(0).getName());
        assertEquals(2, saved.getType());
        assertEquals(7, saved.getDeleteDay());
        assertTrue(saved.isLock());
        // The dynamic shortcut opens the camera screen, and both shortcuts carry the new id as the
        // shortcutId extra.
        ShortcutInfo dynamic = shortcut(launcher().getDynamicShortcuts(), "shortcut_dynamic_1");
        assertEquals(CameraActivity1.class.getName(), dynamic.getIntent().getComponent().getClassName());
        assertEquals(1, dynamic.getIntent().getIntExtra("shortcutId", 0));
        assertEquals(1, shortcut(launcher().getPinnedShortcuts(), "shortcut_1").getIntent().getIntExtra("shortcutId", 0));
        // A good save closes the editor with RESULT_OK.
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("周末家庭聚会照片合集", ((TextView) widget.findViewById(R.id.tv_shortcut_1)).getText().toString());
        // Event 4 puts it in the list that opened the editor.
        assertEquals("周末家庭聚会照片合集", cellName(list, 0));
    }

    /**
     * Opens the editor with no intent, as for a new shortcut, and types the name without saving.
     */
    private static ShortcutCreateActivity create(String name) {
        ShortcutCreateActivity create = start(ShortcutCreateActivity.class);
        type(create, R.id.et_input, name);
        return create;
    }

    /** W3, the harmless mistake: a name of spaces only is not saved and the editor stays open. */
    @Test
    public void blankNameIsNotSaved() {
        ShortcutCreateActivity create = create("   ");
        click(create, R.id.tv_menu);
        // Null, not "[]", shows that the id array was never written.
        assertNull(Cache.readString("shortcutIds", null));
        assertFalse(create.isFinishing());
    }

    /** W3: lock is a VIP feature; a signed-in user who has not paid is shown the VIP page, it stays off. */
    @Test
    public void lockStaysOffForAnUnpaidUser() {
        // Signed in but not VIP, so the lock button leads to the VIP page.
        signIn("13800000121");
        ShortcutCreateActivity create = create("停车");
        click(create, R.id.bt_lock);
        assertEquals(UserVipActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(create, R.id.tv_menu);
        // The save still goes through, with lock left false.
        assertFalse(saved(1).isLock());
    }

    /** W3: when the launcher cannot pin, the user is told and nothing is saved. */
    @Test
    public void launcherThatCannotPinSavesNothing() {
        // The shadow launcher now refuses pin requests.
        shadowOf(launcher()).setIsRequestPinShortcutSupported(false);
        ShortcutCreateActivity create = create("停车");
        click(create, R.id.bt_create_screen_shortcut);
        click(create, R.id.tv_menu);
        assertEquals("当前桌面不支持添加快捷方式", ShadowToast.getTextOfLatestToast());
        assertNull(Cache.readString("shortcutIds", null));
        assertFalse(create.isFinishing());
    }

    /** W3: a new shortcut's id passes every id still pinned on the home screen. */
    @Test
    public void newIdPassesPinnedShortcuts() {
        // A pinned shortcut_7 exists with no Cache record behind it.
        launcher().requestPinShortcut(new ShortcutInfo.Builder(app(), "shortcut_7").setShortLabel("旧")
                .setIntent(new Intent(Intent.ACTION_VIEW)).build(), null);
        click(create("发票"), R.id.tv_menu);
        // The new id is 8, one above the highest pinned id, even though Cache held no ids.
        assertEquals("[8]", Cache.readString("shortcutIds", null));
        assertEquals("发票", saved(8).getName());
    }
}
