/*
 * Connects a ShareLinkMenu to an inflated layout. The constructor looks up the two text views and
 * assigns them to the menu's fields, and gives each of the five share buttons a debouncing click
 * listener that calls the matching onShareWay method. unbind undoes this once, clearing the menu's
 * fields and the listeners, and throws if it is called again.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class ShareLinkMenu_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ShareLinkMenu target;

  /**
   * Kept so that unbind can remove the click listeners, which hold the target.
   */
  private View btShareWay1;
  private View btShareWay2;
  private View btShareWay3;
  private View btShareWay4;
  private View btShareWay5;

  public ShareLinkMenu_ViewBinding(final ShareLinkMenu target, View source) {
    this.target = target;

    // A required lookup throws, naming the field or method, if the id is missing or the view has
    // the wrong type, so the layout must contain all seven ids.
    target.tvExpire = Utils.findRequiredViewAsType(source, R.id.tv_expire, "field 'tvExpire'", TextView.class);
    target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", TextView.class);
    btShareWay1 = Utils.findRequiredView(source, R.id.bt_share_way_1, "method 'onShareWay1'");
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap does
    // not run a share action twice.
    btShareWay1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWay1();
      }
    });
    btShareWay2 = Utils.findRequiredView(source, R.id.bt_share_way_2, "method 'onShareWay2'");
    btShareWay2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWay2();
      }
    });
    btShareWay3 = Utils.findRequiredView(source, R.id.bt_share_way_3, "method 'onShareWay3'");
    btShareWay3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWay3();
      }
    });
    btShareWay4 = Utils.findRequiredView(source, R.id.bt_share_way_4, "method 'onShareWay4'");
    btShareWay4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWay4();
      }
    });
    btShareWay5 = Utils.findRequiredView(source, R.id.bt_share_way_5, "method 'onShareWay5'");
    btShareWay5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareWay5();
      }
    });
  }

  @Override
  public void unbind() {
    ShareLinkMenu target = this.target;
    // The target is copied to a local and the field cleared before anything else, so any later
    // call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvExpire = null;
    target.tvLink = null;

    btShareWay1.setOnClickListener(null);
    btShareWay1 = null;
    btShareWay2.setOnClickListener(null);
    btShareWay2 = null;
    btShareWay3.setOnClickListener(null);
    btShareWay3 = null;
    btShareWay4.setOnClickListener(null);
    btShareWay4 = null;
    btShareWay5.setOnClickListener(null);
    btShareWay5 = null;
  }
}
