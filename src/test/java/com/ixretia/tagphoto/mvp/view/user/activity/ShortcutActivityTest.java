/*
 * Tests the shortcut list screen with shortcuts written straight into Cache before the screen
 * starts, as one JSON record per id plus an ordered id array. The tests check cell text and the
 * two-column layout, then how taps, the title menu and a long-press drag reach the editor or the
 * delete dialog. They also check what a delete removes: the Cache record, the launcher's shortcuts
 * and the home widget. Cells are read by index through the base class, where index 0 is the first
 * shortcut and the add cell follows the last one.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

public class ShortcutActivityTest extends ShortcutAppTest {

    /**
     * Writes count records under keys shortcut_1 to shortcut_count, all with the same tag, and
     * then the id array in that order. Only shortcut 1 gets deleteDay 7 and lock true. For count 2
     * the builder holds "1,2" and the key stores "[1,2]"; a count of 0 stores "[]".
     */
    private static void shortcuts(int count) {
        StringBuilder ids = new StringBuilder();
        for (int id = 1; id <= count; id++) {
            // The JSON uses unquoted keys and single quotes, which the lenient reader behind
            // Gson's fromJson(String) in saved() accepts.
            Cache.writeString("shortcut_" + id, "{id:" + id + ",name:'场景" + id + "',deleteDay:" + (id == 1 ? 7 : 0)
                    + ",lock:" + (id == 1) + ",tags:[{name:'工作'}]}");
            // Only the first id gets no leading comma, so the array never begins with a separator.
            ids.append(id == 1 ? "" : ",").append(id);
        }
        Cache.writeString("shortcutIds", "[" + ids + "]");
    }

    /**
     * Reads the second text line of cell i, which sums up the delete days and the lock state.
     */
    private static String info(ShortcutActivity list, int i) {
        return ((TextView) cell(list, i).findViewById(R.id.tv_info)).getText().toString();
    }

    /** W2: two columns of shortcuts and an add cell; a tap edits, and the edit shows in place. */
    @Test
    public void listShowsShortcutsAndEditsInPlace() {
        shortcuts(2);
        ShortcutActivity list = start(ShortcutActivity.class);
        assertEquals("场景1", cellName(list, 0));
        // Shortcut 1 was seeded with deleteDay 7 and lock true, so its line names both; shortcut 2
        // has 0 and false.
        assertEquals("7天后自动删除 | 私密加锁", info(list, 0));
        assertEquals("未设置删除 | 未加锁", info(list, 1));
        // With two shortcuts the add cell is index 2, straight after them.
        assertEquals("点击添加", cellName(list, 2));
        // Equal tops mean the first two cells sit side by side, in one row of two columns.
        assertEquals(cell(list, 0).getTop(), cell(list, 1).getTop());
        tapCell(list, 2);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ShortcutCreateActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add cell starts the editor with no shortcut attached, which is what makes it a new
        // shortcut.
        assertNull(add.intent.getSerializableExtra("shortcutEntity"));

        tapCell(list, 1);
        // The editor is started with the exact intent the list asked for, so it opens on shortcut
        // 2.
        ShortcutCreateActivity edit = start(ShortcutCreateActivity.class, started(list));
        assertEquals("场景2", ((TextView) edit.findViewById(R.id.et_input)).getText().toString());
        type(edit, R.id.et_input, "发票");
        click(edit, R.id.tv_menu);
        assertEquals("发票", saved(2).getName());
        // Editing keeps the id and the order, so no new id is appended.
        assertEquals("[1,2]", Cache.readString("shortcutIds", null));
        // The list shows the new name without being restarted, and the add cell stays at index 2.
        assertEquals("发票", cellName(list, 1));
        assertEquals("点击添加", cellName(list, 2));
    }

    /** W2: with four shortcuts neither the title menu nor the add cell opens the editor. */
    @Test
    public void fullListRefusesAdding() {
        // Four is the cap here, so cell index 4 is the add cell.
        shortcuts(4);
        ShortcutActivity list = start(ShortcutActivity.class);
        click(list, R.id.tv_menu);
        assertEquals("最多添加4个，请长按拖动删除后添加", ShadowToast.getTextOfLatestToast());
        tapCell(list, 4);
        // Null means neither the add cell nor the menu asked for the editor.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    /** W2: a shortcut dragged to the bin (after one cancelled try) leaves Cache, launcher and widget. */
    @Test
    public void dragToBinRemovesShortcutEverywhere() throws Exception {
        ShortcutCreateActivity create = start(ShortcutCreateActivity.class);
        type(create, R.id.et_input, "停车");
        // Requesting a home-screen pin makes the launcher hold a pinned shortcut with id
        // shortcut_1.
        click(create, R.id.bt_create_screen_shortcut);
        click(create, R.id.tv_menu);
        assertNotNull(shortcut(launcher().getPinnedShortcuts(), "shortcut_1"));
        // The widget is placed after the shortcut exists, so the later check sees the delete
        // change it.
        View widget = placeWidget();
        ShortcutActivity list = start(ShortcutActivity.class);

        // Cancelling the dialog must leave the record as it was.
        dragToBin(list, R.id.uikit_dialog_negative);
        assertEquals("停车", saved(1).getName());
        dragToBin(list, R.id.uikit_dialog_positive);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertNull(Cache.readString("shortcut_1", null));
        assertEquals("[]", Cache.readString("shortcutIds", null));
        // The dynamic shortcut uses a separate id form from the pinned one, and the delete removes
        // it outright.
        assertNull(shortcut(launcher().getDynamicShortcuts(), "shortcut_dynamic_1"));
        // The launcher greys the pin out (Robolectric's shadow keeps it in a map of its own).
        Field disabled = ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
        disabled.setAccessible(true);
        assertTrue(((Map<?, ?>) disabled.get(null)).containsKey("shortcut_1"));
        // With no shortcuts left, the widget shows its add view again.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_add).getVisibility());
        assertEquals("点击添加", cellName(list, 0));
    }

    /**
     * Settling after the click lets posted work finish before the caller asserts.
     */
    private static void tapCell(ShortcutActivity list, int i) {
        cell(list, i).performClick();
        settle();
    }

    /** Long-presses the first cell, drags it onto the bin, lets go and answers the dialog. */
    private static void dragToBin(ShortcutActivity list, int button) {
        int[] from = centre(cell(list, 0));
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Idling the main looper for 200 ms past the long-press timeout lets the long press fire,
        // which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        int[] bin = centre(list.findViewById(R.id.ll_delete));
        // MOVE and UP keep the down time and come 900 and 1000 ms after it, at the bin's centre in
        // screen coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_MOVE, bin[0], bin[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, bin[0], bin[1], 0));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message names the shortcut, so this helper only fits tests whose first cell has that
        // fixed name.
        assertEquals("是否删除“停车”？", ((TextView) dialog.findViewById(R.id.uikit_dialog_message)).getText().toString());
        dialog.findViewById(button).performClick();
        settle();
    }

    /**
     * Returns a view's centre in screen coordinates, with integer halves. For example, a view at
     * (0, 100) sized 200 by 81 gives (100, 140).
     */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }
}
