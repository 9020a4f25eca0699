/*
 * Wires a ShareMenu to the views inside a source view and later detaches it again. The constructor
 * looks up each required view by id and stores the radio group on the target. It wraps each of the
 * five share buttons in a debouncing click listener that calls the matching onShareWayN method on
 * the target. The button views are also kept in fields so that unbind can clear their listeners.
 * Unbinding can happen only once: it nulls the target first, and a second call throws.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

@SuppressWarnings("unchecked")
public class ShareMenu_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private ShareMenu target;

  /**
   * Kept only so unbind can remove the click listener; the same applies to the four button fields
   * below.
   */
  private View btShareWay1View;

  private View btShareWay2View;

  private View btShareWay3View;

  private View btShareWay4View;

  private View btShareWay5View;

  @UiThread
  public ShareMenu_ViewBinding(final ShareMenu target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws if the id is absent from source or the view is
    // not a RadioGroup, so a layout change breaks binding immediately.
    target.rgPhotoType = Utils.findRequiredViewAsType(source, R.id.rg_photo_type, "field 'rgPhotoType'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.bt_share_way_1, "method 'onShareWay1'");
    btShareWay1View = view;
    // DebouncingOnClickListener drops a burst of rapid clicks after the first, so onShareWay1 runs
    // once per tap even if the user double-taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareWay1();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share_way_2, "method 'onShareWay2'");
    btShareWay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareWay2();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share_way_3, "method 'onShareWay3'");
    btShareWay3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareWay3();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share_way_4, "method 'onShareWay4'");
    btShareWay4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareWay4();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_share_way_5, "method 'onShareWay5'");
    btShareWay5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareWay5();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareMenu target = this.target;
    // Guards against a double unbind, which would otherwise dereference the already-cleared button
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgPhotoType = null;

    // Removing the listener matters because the anonymous listener holds the target; clearing only
    // the field would leave the button still calling into a released menu.
    btShareWay1View.setOnClickListener(null);
    btShareWay1View = null;
    btShareWay2View.setOnClickListener(null);
    btShareWay2View = null;
    btShareWay3View.setOnClickListener(null);
    btShareWay3View = null;
    btShareWay4View.setOnClickListener(null);
    btShareWay4View = null;
    btShareWay5View.setOnClickListener(null);
    btShareWay5View = null;
  }
}
