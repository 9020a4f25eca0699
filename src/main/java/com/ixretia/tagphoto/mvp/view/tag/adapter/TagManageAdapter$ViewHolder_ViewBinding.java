/*
 * Butter Knife binding for TagManageAdapter.ViewHolder. The parent binding runs first and binds
 * the inherited fields. This binding then finds the delete icon and sends long presses on the
 * container to the holder's onLongClick. unbind clears its own fields before it calls the parent
 * unbind.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagAdapter$ViewHolder_ViewBinding;

public class TagManageAdapter$ViewHolder_ViewBinding extends PhotoTagAdapter$ViewHolder_ViewBinding {
  private TagManageAdapter.ViewHolder target;

  private View flContainer;

  public TagManageAdapter$ViewHolder_ViewBinding(final TagManageAdapter.ViewHolder target,
      View source) {
    // Runs first so the inherited holder fields are bound before this class adds its own.
    super(target, source);

    this.target = target;

    // Required lookup, so the call fails if the layout has no iv_delete view.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onLongClick'");
    flContainer = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returns the holder's result, which tells Android whether the long press was consumed.
        return target.onLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    TagManageAdapter.ViewHolder target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDelete = null;

    flContainer.setOnLongClickListener(null);
    flContainer = null;

    // Called last so the fields inherited from the parent binding are cleared as well.
    super.unbind();
  }
}
