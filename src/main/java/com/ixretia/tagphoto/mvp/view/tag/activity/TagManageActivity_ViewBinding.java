/*
 * Finds the TagManageActivity views in a root view, assigns them to the activity's fields, and
 * wires the new-tag and sort buttons to onNewTag and onSort. unbind undoes this once: it nulls
 * each field and detaches both listeners, and a second call throws.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.tag.component.SearchInputView;

public class TagManageActivity_ViewBinding implements Unbinder {
    private TagManageActivity target;

    private View btNewTag;

    private View btSort;

    public TagManageActivity_ViewBinding(TagManageActivity target) {
        // With no root given, the lookups search the whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    public TagManageActivity_ViewBinding(final TagManageActivity target, View source) {
        this.target = target;

        View view;
        target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
        target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
        target.mSearchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'mSearchInputView'", SearchInputView.class);
        // The new-tag button is both stored on the activity, which toggles its visibility, and
        // given a click handler, so its description names both the field and the method.
        view = Utils.findRequiredView(source, R.id.bt_new_tag, "field 'btNewTag' and method 'onNewTag'");
        target.btNewTag = view;
        btNewTag = view;
        // Repeat taps that arrive before the debouncing listener re-enables are dropped, so a
        // quick double tap runs onNewTag only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewTag();
            }
        });
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bt_sort, "method 'onSort'");
        btSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSort();
            }
        });
    }

    @Override
    public void unbind() {
        TagManageActivity target = this.target;
        // Nulling target right after this check makes a second unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTags = null;
        target.tvMenu = null;
        target.mSearchInputView = null;
        target.btNewTag = null;
        target.tvName = null;
        target.tvSort = null;

        // Detaching the listeners drops their references to the activity.
        btNewTag.setOnClickListener(null);
        btNewTag = null;
        btSort.setOnClickListener(null);
        btSort = null;
    }
}
