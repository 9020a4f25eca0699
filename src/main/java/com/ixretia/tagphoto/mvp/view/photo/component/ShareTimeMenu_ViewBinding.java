/*
 * Connects a ShareTimeMenu to its inflated layout. The constructor assigns the required wheel view
 * to the menu and sets debouncing click listeners on the close and OK buttons, which call onClose
 * and onOk. unbind clears the wheel field and both listeners, and throws IllegalStateException on
 * a second call because the first call sets the target to null.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;

public class ShareTimeMenu_ViewBinding implements Unbinder {
  private ShareTimeMenu target;

  /**
   * Held only so that unbind can detach their listeners.
   */
  private View btClose;
  private View btOk;

  public ShareTimeMenu_ViewBinding(final ShareTimeMenu target, View source) {
    this.target = target;

    // Throws if the layout lacks one of these ids or the wheel view has another type.
    target.mWheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view, "field 'mWheelView'", WheelView.class);
    btClose = Utils.findRequiredView(source, R.id.bt_close, "method 'onClose'");
    btClose.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    btOk = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
    btOk.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  public void unbind() {
    ShareTimeMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWheelView = null;

    btClose.setOnClickListener(null);
    btClose = null;
    btOk.setOnClickListener(null);
    btOk = null;
  }
}
