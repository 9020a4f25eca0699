/*
 * Connects SearchActivity's annotated fields to the views in its layout and routes three button
 * clicks to onClearSearchHistory, onSearch and onDesc. The constructor looks up each view by id
 * through Butterknife's required-view helpers and wraps each click in a DebouncingOnClickListener.
 * The three clickable views are also kept in private fields so unbind can detach their listeners.
 * unbind nulls the activity's fields and those listeners, and a second call throws
 * IllegalStateException.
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
import com.xuqiqiang.uikit.view.LoadingView;
import com.xuqiqiang.uikit.view.SignKeyWordTextView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View viewClearSearchHistory;

  private View viewSearch;

  private View viewDesc;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // for the lookups to find anything.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.mSearchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'mSearchInputView'", SearchInputView.class);
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rvHistory'", RecyclerView.class);
    target.rvTags = Utils.findRequiredViewAsType(source, R.id.rv_tags, "field 'rvTags'", RecyclerView.class);
    target.llSearchHistory = Utils.findRequiredView(source, R.id.ll_search_history, "field 'llSearchHistory'");
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", SignKeyWordTextView.class);
    target.tvDescCount = Utils.findRequiredViewAsType(source, R.id.tv_desc_count, "field 'tvDescCount'", TextView.class);
    // The clear button is stored twice: in the activity's field, and locally so its listener can
    // be removed in unbind.
    view = Utils.findRequiredView(source, R.id.bt_clear_search_history, "field 'btClearSearchHistory' and method 'onClearSearchHistory'");
    target.btClearSearchHistory = view;
    viewClearSearchHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchHistory();
      }
    });
    // The search and description buttons have no activity field; this binding holds them only to
    // manage their listeners.
    view = Utils.findRequiredView(source, R.id.bt_search, "method 'onSearch'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_desc, "method 'onDesc'");
    viewDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDesc();
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchInputView = null;
    target.rvHistory = null;
    target.rvTags = null;
    target.llSearchHistory = null;
    target.mLoadingView = null;
    target.tvDesc = null;
    target.tvDescCount = null;
    target.btClearSearchHistory = null;

    viewClearSearchHistory.setOnClickListener(null);
    viewClearSearchHistory = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewDesc.setOnClickListener(null);
    viewDesc = null;
  }
}
