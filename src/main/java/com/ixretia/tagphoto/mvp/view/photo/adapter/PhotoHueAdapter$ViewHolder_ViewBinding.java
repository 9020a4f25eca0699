/*
 * Binds a PhotoHueAdapter row. The constructor finds the icon and text views, failing if either is
 * missing or of another type, and sends debounced clicks on the whole container view to the
 * holder's onClick. unbind releases the two fields and the click listener and is allowed only
 * once.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PhotoHueAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoHueAdapter.ViewHolder target;

  private View container;

  public PhotoHueAdapter$ViewHolder_ViewBinding(final PhotoHueAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    container = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoHueAdapter.ViewHolder target = this.target;
    // A second call sees target already cleared and throws, so the container listener is removed
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvText = null;

    container.setOnClickListener(null);
    container = null;
  }
}
