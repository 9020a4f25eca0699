/*
 * Butter Knife binding that finds the required input field of
 * TagSelectWithInputAdapter.ViewHolder. unbind clears it, and a second unbind fails.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class TagSelectWithInputAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TagSelectWithInputAdapter.ViewHolder target;

  public TagSelectWithInputAdapter$ViewHolder_ViewBinding(TagSelectWithInputAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Required lookup, so the call fails if the layout has no et_input view.
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
  }

  @Override
  public void unbind() {
    TagSelectWithInputAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
  }
}
