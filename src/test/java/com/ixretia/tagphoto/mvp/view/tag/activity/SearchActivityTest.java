/*
 * Tests of the search screen, using the TagAppTest store helpers and taps by text. The first test
 * starts from home and takes the intent fired by the search button. It writes tags and memos
 * before the search screen opens, then searches by tag name and by memo. Last, it checks that the
 * search history survives into a new visit and that clearing it also empties the RMSearchHistory
 * table. The second test shows that an empty query lists every tag with its photo count.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.realm.RMSearchHistory;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import io.realm.Realm;

public class SearchActivityTest extends TagAppTest {

    /** T3 from home's search button: tags with their photos still in /camera, memo matches, history. */
    @Test
    public void homeSearchFindsSharedTagPhotosAndMemosAndKeepsHistory() throws Exception {
        long now = System.currentTimeMillis();
        photo(cameraDir(), "IMG_a.jpg", Color.RED, now);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, now - 1000);
        photo(cameraDir(), "IMG_c.jpg", Color.GREEN, now - 2000);
        MainActivity home = start(MainActivity.class);
        // This consumes the first activity home starts by itself, so the next started intent is
        // the one from the search button.
        nextStarted();
        click(home, R.id.bt_search);
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The tags are written after the intent is taken but before SearchActivity starts, so the
        // screen reads them on creation. IMG_gone.jpg has no file in the camera folder.
        tagPhoto("IMG_a.jpg", null, "工作", "发票");
        tagPhoto("IMG_b.jpg", null, "工作");
        tagPhoto("IMG_gone.jpg", null, "工作");
        tagPhoto("IMG_c.jpg", "车位在B2", "停车");

        SearchActivity search = start(SearchActivity.class, intent);
        EditText input = search.findViewById(R.id.et_input);
        input.setText("工");
        click(search, R.id.bt_search);
        // "工" matches 工作, which is on three photos. Only IMG_a and IMG_b exist, so the count is
        // 2张. No memo contains 工, so the memo count is 0张.
        assertEquals(Arrays.asList("工作", "2张"), texts(search.findViewById(R.id.rv_tags)));
        assertEquals("0张", text(search, R.id.tv_desc_count));
        input.setText("车位");
        click(search, R.id.bt_search);
        // "车位" matches no tag name but is part of IMG_c's memo 车位在B2. The tag list is therefore
        // empty and the memo count is 1张.
        assertEquals(Arrays.asList(), texts(search.findViewById(R.id.rv_tags)));
        assertEquals("1张", text(search, R.id.tv_desc_count));
        click(search, R.id.bt_desc);
        ShadowActivity.IntentForResult found = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(SearchResultActivity.class.getName(), found.intent.getComponent().getClassName());
        // The results screen gets the matching photos as a list of file names.
        assertEquals(Arrays.asList("IMG_c.jpg"), found.intent.getSerializableExtra("photos"));

        // The history, newest first, on the next visit; then cleared.
        search = start(SearchActivity.class, intent);
        // "车位" was searched last, so it comes first.
        assertEquals(Arrays.asList("车位", "工"), texts(search.findViewById(R.id.rv_history)));
        click(search, R.id.bt_clear_search_history);
        assertEquals(Arrays.asList(), texts(search.findViewById(R.id.rv_history)));
        assertEquals(View.GONE, search.findViewById(R.id.bt_clear_search_history).getVisibility());
        // Clearing removes the stored rows, not just the shown list.
        assertEquals(0, Realm.getDefaultInstance().where(RMSearchHistory.class).findAll().size());
    }

    /** T3: searching with nothing typed does no harm: every tag is listed with its photo count. */
    @Test
    public void emptySearchListsEveryTag() throws Exception {
        photo(cameraDir(), "IMG_a.jpg", Color.RED, System.currentTimeMillis());
        openStore();
        tagPhoto("IMG_a.jpg", null, "工作");
        SearchActivity search = start(SearchActivity.class);
        click(search, R.id.bt_search);
        assertTrue(texts(search.findViewById(R.id.rv_tags)).containsAll(Arrays.asList(
                "临时", "停车", "私人", "0张", "工作", "1张")));
        // Eight texts are four name and count pairs. 工作 shows 1张 because only IMG_a carries it.
        assertEquals(8, texts(search.findViewById(R.id.rv_tags)).size());
    }
}
