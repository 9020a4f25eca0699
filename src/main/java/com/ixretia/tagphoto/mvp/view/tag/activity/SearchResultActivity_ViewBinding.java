/*
 * Looks up the views of SearchResultActivity inside a given root view, stores them in the
 * activity's package-visible fields, and wires three buttons to the activity's select-cancel,
 * select-all and delete-time-cancel handlers. The constructor does all of the binding at once.
 * unbind reverses it: it nulls the activity's fields and detaches the listeners so the views no
 * longer reference the activity. unbind may run only once per binding, and a second call throws.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.imnjh.imagepicker.widget.CheckBox;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoBox;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.main.component.TouchViewPager;

public class SearchResultActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private SearchResultActivity target;

    /**
     * The button views are kept here rather than on the activity, because unbind needs them to
     * remove their click listeners.
     */
    private View btSelectCancel;

    private View btSelectAll;

    private View btDeleteTimeCancel;

    public SearchResultActivity_ViewBinding(SearchResultActivity target) {
        // With no root given, the lookups search the activity's whole window decor view, so every
        // id must exist somewhere in the activity's layout.
        this(target, target.getWindow().getDecorView());
    }

    public SearchResultActivity_ViewBinding(final SearchResultActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has another type, and the quoted text
        // names the member in that error.
        target.rlPhotos = Utils.findRequiredViewAsType(source, R.id.rl_photos, "field 'rlPhotos'", PhotoBox.class);
        target.mPhotoViewer = Utils.findRequiredViewAsType(source, R.id.photo_viewer, "field 'mPhotoViewer'", PhotoViewer.class);
        target.mTitleSelect = Utils.findRequiredView(source, R.id.title_select, "field 'mTitleSelect'");
        target.vpEdit = Utils.findRequiredViewAsType(source, R.id.vp_edit, "field 'vpEdit'", TouchViewPager.class);
        target.flDeleteTime = Utils.findRequiredView(source, R.id.fl_delete_time, "field 'flDeleteTime'");
        target.rvDeleteTime = Utils.findRequiredViewAsType(source, R.id.rv_delete_time, "field 'rvDeleteTime'", RecyclerView.class);
        target.tvSelectTitle = Utils.findRequiredViewAsType(source, R.id.tv_select_title, "field 'tvSelectTitle'", TextView.class);
        target.dividerEdit = Utils.findRequiredView(source, R.id.divider_edit, "field 'dividerEdit'");
        target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.bt_select_cancel, "method 'onSelectCancel'");
        btSelectCancel = view;
        // The debouncing listener drops repeat taps that arrive before it re-enables, so a quick
        // double tap calls onSelectCancel only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_select_all, "method 'onSelectAll'");
        btSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_delete_time_cancel, "method 'onDeleteTimeCancel'");
        btDeleteTimeCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteTimeCancel();
            }
        });
    }

    @Override
    public void unbind() {
        SearchResultActivity target = this.target;
        // Reading target into a local and then nulling the field means any second unbind stops at
        // this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlPhotos = null;
        target.mPhotoViewer = null;
        target.mTitleSelect = null;
        target.vpEdit = null;
        target.flDeleteTime = null;
        target.rvDeleteTime = null;
        target.tvSelectTitle = null;
        target.dividerEdit = null;
        target.cbSelectAll = null;

        // Removing each listener drops the anonymous listener's reference to the activity.
        btSelectCancel.setOnClickListener(null);
        btSelectCancel = null;
        btSelectAll.setOnClickListener(null);
        btSelectAll = null;
        btDeleteTimeCancel.setOnClickListener(null);
        btDeleteTimeCancel = null;
    }
}
