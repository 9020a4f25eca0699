/*
 * Connects GuideActivity's annotated fields and click method to views found under a source view,
 * and undoes this in unbind. The one-argument constructor uses the window's decor view as the
 * source. A missing view makes findRequired* throw, and the quoted field description appears in
 * the error message.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.xuqiqiang.uikit.view.PagerIndicator;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Kept apart from target.btStart so unbind can still remove the listener after the activity's
   * field has been cleared.
   */
  private View btStartView;

  public GuideActivity_ViewBinding(GuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'vpGuide'", ViewPager.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", PagerIndicator.class);
    view = Utils.findRequiredView(source, R.id.bt_start, "field 'btStart' and method 'onClickStart'");
    target.btStart = view;
    btStartView = view;
    // The debouncing listener filters out rapid repeat taps before it calls onClickStart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuide = null;
    target.mPagerIndicator = null;
    target.btStart = null;

    btStartView.setOnClickListener(null);
    btStartView = null;
  }
}
