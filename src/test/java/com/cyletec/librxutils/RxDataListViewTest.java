/*
 * Tests RxDataListView's paging and its state view on a plain activity. The Adapter only holds the
 * list that the view fills through getItemList. Each data source is a lambda wrapped in
 * RxUtils.observable and answers off the main thread, so every step polls with waitFor until the
 * adapter or a view changes. text() reads what a state view shows by searching it for text.
 */
package com.cyletec.librxutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RxDataListViewTest extends AppTest {

    /** Shows the items RxDataListView puts in its list. */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RxDataListAdapter<String> {
        /**
         * RxDataListView replaces and extends this list itself through getItemList, so the
         * assertions read it directly.
         */
        final List<String> items = new ArrayList<>();

        @Override
        public List<String> getItemList() {
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around a bare TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }
    }

    private RxDataListView mList;
    private final Adapter mAdapter = new Adapter();

    @Before
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RxDataListView(activity);
        mList.initLinearLayoutManager();
        mList.setAdapter(mAdapter);
        activity.setContentView(mList);
    }

    /** The text a state view shows (its first TextView). */
    private static String text(View view) {
        // Children are searched depth first before the view itself, so a group returns the first
        // text found below it. For a group holding an ImageView and then a TextView, the ImageView
        // gives null and the TextView's text is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** L5: refresh asks for page 1 and replaces the items; load-more adds the next pages until one is empty. */
    @Test
    public void pagesData() {
        // The source records pages from a background thread while the test reads them, hence a
        // copy-on-write list; the one-element array is a flag the lambda can capture and the test
        // can flip.
        List<Integer> asked = new CopyOnWriteArrayList<>();
        boolean[] offline = {false};
        mList.setData((isRefresh, page) -> RxUtils.observable(() -> {
            asked.add(page);
            if (offline[0]) {
                throw new IOException("offline");
            }
            // Pages 1 and 2 give two items each (page 2 gives 2a and 2b); any later page is empty,
            // which marks the list as fully loaded.
            return page <= 2 ? Arrays.asList(page + "a", page + "b") : Collections.emptyList();
        }, null, null));
        mList.onRefresh();
        assertTrue(waitFor(() -> mAdapter.items.size() == 2));
        mList.onLoadMore();
        assertTrue(waitFor(() -> mAdapter.items.size() == 4));
        mList.onLoadMore();
        // The third load-more asks for page 3 and gets nothing. settle() then lets that empty
        // answer reach the screen, so the items stay at four and the footer shows the all-loaded
        // text.
        assertTrue(waitFor(() -> asked.size() == 3));
        settle();
        assertEquals(Arrays.asList("1a", "1b", "2a", "2b"), mAdapter.items);
        View footer = mList.recyclerView().getDefaultFootView();
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("已加载全部数据～", text(footer));

        mList.onRefresh();
        assertTrue(waitFor(() -> mAdapter.items.size() == 2));
        // Refresh starts again at page 1 and replaces the items, so the pages asked for read 1, 2,
        // 3, 1.
        assertEquals(Arrays.asList(1, 2, 3, 1), asked);
        assertEquals(Arrays.asList("1a", "1b"), mAdapter.items);

        // A failed refresh keeps the items, and load-more goes on from the page they reached.
        mList.onLoadMore();
        assertTrue(waitFor(() -> mAdapter.items.size() == 4));
        offline[0] = true;
        mList.onRefresh();
        assertTrue(waitFor(() -> "刷新失败".equals(text(mList.recyclerView().getDefaultRefreshHeaderView()))));
        offline[0] = false;
        asked.clear();
        mList.onLoadMore();
        // Only page 3 is asked for, so the page count reached before the failed refresh carries
        // on.
        assertTrue(waitFor(() -> asked.size() == 1));
        settle();
        assertEquals(Collections.singletonList(3), asked);
        assertEquals(Arrays.asList("1a", "1b", "2a", "2b"), mAdapter.items);
    }

    /** L6: an empty list shows loading, then the error (a tap retries), then the data; an empty answer shows the empty text. */
    @Test
    public void showsLoadingErrorDataAndEmpty() {
        // Answers are taken in order: null makes the source throw, then one item, then an empty
        // list.
        List<List<String>> answers = new CopyOnWriteArrayList<>(Arrays.asList(
                null, Collections.singletonList("a"), Collections.emptyList()));
        mList.setData(() -> RxUtils.observable(() -> {
            List<String> answer = answers.remove(0);
            if (answer == null) {
                throw new IOException("offline");
            }
            return answer;
        }, null, null));
        View state = mList.getLoadingView();
        mList.onRefresh();
        assertEquals(View.VISIBLE, state.getVisibility());
        // The loading text is there right after onRefresh, before the background answer; the
        // failure then replaces it with the network-error text.
        assertEquals("正在加载中～", text(state));
        assertTrue(waitFor(() -> "网络不太顺，请检查网络设置～".equals(text(state))));

        // Tapping the error state retries, which takes the second answer and shows the list in
        // place of the state view.
        state.performClick();
        assertTrue(waitFor(() -> state.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, mList.recyclerView().getVisibility());
        assertEquals(Collections.singletonList("a"), mAdapter.items);

        mList.onRefresh();
        // The third answer is empty, so the state view comes back, now with the empty text.
        assertTrue(waitFor(() -> state.getVisibility() == View.VISIBLE));
        assertEquals("这里空空如也～", text(state));
    }
}
