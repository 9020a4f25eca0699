/*
 * Binds the activity's annotated views and connects the reset button to onTagReset. unbind clears
 * those references and the listener, and calling unbind a second time throws
 * IllegalStateException.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoTagActivity_ViewBinding implements Unbinder {
  private PhotoTagActivity target;

  private View btTagReset;

  /**
   * Uses the window's decor view as the root for every view lookup.
   */
  public PhotoTagActivity_ViewBinding(PhotoTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoTagActivity_ViewBinding(final PhotoTagActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at construction if an id is missing from the layout or has the
    // wrong view type.
    target.rvAllTags = Utils.findRequiredViewAsType(source, R.id.rv_all_tags, "field 'rvAllTags'", RecyclerView.class);
    target.rvRecommendTags = Utils.findRequiredViewAsType(source, R.id.rv_recommend_tags, "field 'rvRecommendTags'", RecyclerView.class);
    target.rvSelectTags = Utils.findRequiredViewAsType(source, R.id.rv_select_tags, "field 'rvSelectTags'", RecyclerView.class);
    target.llRecommendTags = Utils.findRequiredView(source, R.id.ll_recommend_tags, "field 'llRecommendTags'");
    btTagReset = Utils.findRequiredView(source, R.id.bt_tag_reset, "method 'onTagReset'");
    // DebouncingOnClickListener ignores rapid repeated clicks, so the recommendations aren't
    // refetched on every tap of a burst.
    btTagReset.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagReset();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTagActivity target = this.target;
    // Clearing target first makes a second unbind fail instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAllTags = null;
    target.rvRecommendTags = null;
    target.rvSelectTags = null;
    target.llRecommendTags = null;

    btTagReset.setOnClickListener(null);
    btTagReset = null;
  }
}
