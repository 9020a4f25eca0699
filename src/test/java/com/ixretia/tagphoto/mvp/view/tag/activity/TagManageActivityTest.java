/*
 * Tests of the tag management screen, opened from the user centre or directly, with the store
 * filled through the TagAppTest helpers. An EventBus subscriber counts events with code 1; one
 * such event is expected each time the screen closes. The first test filters the list, creates a
 * tag from an unmatched query, sorts by photo count, renames a tag and deletes one, checking the
 * rows and the store after each step. The second test empties the store and creates the first tag
 * from the search field.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyletec.librxutils.entity.BaseEvent;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.user.activity.UserActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class TagManageActivityTest extends TagAppTest {

    /** T2 from the user centre: filter, new tag, sort by photos, rename, delete; each visit sends event 1. */
    @Test
    public void userCentreTagManagement() throws Exception {
        openStore();
        tagPhoto("IMG_a.jpg", null, "工作", "发票");
        tagPhoto("IMG_b.jpg", null, "工作");
        // Events is registered before the screen opens so that it counts every reload event the
        // visits send.
        Events events = new Events();
        EventBus.getDefault().register(events);
        UserActivity user = start(UserActivity.class);
        tap(user.findViewById(R.id.rv_option_photo), "标签管理");
        Intent intent = nextStarted();
        assertEquals(TagManageActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<TagManageActivity> controller = open(TagManageActivity.class, intent);
        TagManageActivity manage = controller.get();
        View list = manage.findViewById(R.id.rv_tags);
        // Newest first, with photo counts.
        assertEquals("发票 (1)", texts(list).get(0));
        assertEquals(5, texts(list).size());
        EditText search = manage.findViewById(R.id.search_input_view).findViewById(R.id.et_input);
        // The filter matches part of a name, so "票" keeps only 发票.
        search.setText("票");
        settle();
        assertEquals(Arrays.asList("发票 (1)"), texts(list));
        search.setText("报销");
        settle();
        assertEquals(Arrays.asList(), texts(list));
        // A query that matches nothing is offered as a new tag name.
        assertEquals("点击新建标签：‘报销’", text(manage, R.id.tv_name));
        click(manage, R.id.bt_new_tag);
        assertNotNull(tag("报销"));
        // The new tag has no photos and, being newest, goes to the top, making six rows.
        assertEquals("报销 (0)", texts(list).get(0));
        assertEquals(6, texts(list).size());
        controller.pause().stop().destroy();
        settle();
        // Closing the first visit sends event 1 once.
        assertEquals(1, events.reloads);

        controller = open(TagManageActivity.class, intent);
        manage = controller.get();
        list = manage.findViewById(R.id.rv_tags);
        click(manage, R.id.bt_sort);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "按图片数排序");
        // 工作 is on two photos and 发票 on one, so they head the list.
        assertEquals(Arrays.asList("工作 (2)", "发票 (1)"), texts(list).subList(0, 2));
        // Tapping a row outside delete mode opens the rename dialog.
        tap(list, "临时 (0)");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("临时2");
        tap(dialog, "确定");
        // Renaming replaces the stored name, so the old name is no longer found.
        assertNull(tag("临时"));
        assertNotNull(tag("临时2"));
        assertEquals(true, texts(list).contains("临时2 (0)"));
        tap(manage.getWindow().getDecorView(), "删除");
        // In delete mode the menu reads 完成.
        assertEquals("完成", text(manage, R.id.tv_menu));
        tap(list, "私人 (0)");
        // In delete mode a tapped row asks for confirmation before removing the tag.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertNull(tag("私人"));
        // Six rows minus 私人 leaves five.
        assertEquals(5, texts(list).size());
        controller.pause().stop().destroy();
        settle();
        // The second visit brings the count to two.
        assertEquals(2, events.reloads);
    }

    /** T2 with every tag deleted: a typed name offers to become the first tag. */
    @Test
    public void firstTagFromTheSearch() throws Exception {
        openStore();
        // This removes every tag, seeded ones included, so the list starts empty.
        write(realm -> realm.where(RMTag.class).findAll().deleteAllFromRealm());
        TagManageActivity manage = open(TagManageActivity.class, new Intent(app(), TagManageActivity.class)).get();
        ((EditText) manage.findViewById(R.id.search_input_view).findViewById(R.id.et_input)).setText("报销");
        settle();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.bt_new_tag).getVisibility());
        click(manage, R.id.bt_new_tag);
        assertEquals(Arrays.asList("报销 (0)"), texts(manage.findViewById(R.id.rv_tags)));
    }

    /**
     * The subscriber counts only events with code 1 and ignores all other codes.
     */
    public static class Events {
        int reloads;

        @Subscribe
        public void onEvent(BaseEvent event) {
            if (event.getCode() == 1) {
                reloads++;
            }
        }
    }
}
