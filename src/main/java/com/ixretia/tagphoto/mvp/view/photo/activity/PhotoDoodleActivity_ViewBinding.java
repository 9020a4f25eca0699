/*
 * Connects PhotoDoodleActivity's canvas, palette, intensity controls and icons from a view tree,
 * and wires five buttons to onPen, onErase, onUndo, onRedo and onOk. The clickable views are kept
 * in fields so unbind can detach their listeners before it clears every bound reference. unbind
 * may run only once.
 */
package com.ixretia.tagphoto.mvp.view.photo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

import me.kareluo.imaging.view.IMGColorGroup;
import me.kareluo.imaging.view.IMGView;

public class PhotoDoodleActivity_ViewBinding implements Unbinder {
  private PhotoDoodleActivity target;

  /**
   * Each button field exists only so unbind can remove its listener; the activity never sees these
   * fields.
   */
  private View btPen;

  private View btEraser;

  private View btUndo;

  private View btRedo;

  private View btOk;

  @UiThread
  public PhotoDoodleActivity_ViewBinding(PhotoDoodleActivity target) {
    // Uses the window decor view, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDoodleActivity_ViewBinding(final PhotoDoodleActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time with an error naming the quoted member if the id is missing
    // or the view has another type. A layout change therefore surfaces here rather than as a later
    // null.
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.image_canvas, "field 'mImgView'", IMGView.class);
    target.mColorGroup = Utils.findRequiredViewAsType(source, R.id.cg_colors, "field 'mColorGroup'", IMGColorGroup.class);
    target.tvIntensity = Utils.findRequiredViewAsType(source, R.id.tv_intensity, "field 'tvIntensity'", TextView.class);
    target.sbIntensity = Utils.findRequiredViewAsType(source, R.id.sb_intensity, "field 'sbIntensity'", SeekBar.class);
    target.ivPen = Utils.findRequiredViewAsType(source, R.id.iv_pen, "field 'ivPen'", ImageView.class);
    target.ivEraser = Utils.findRequiredViewAsType(source, R.id.iv_eraser, "field 'ivEraser'", ImageView.class);
    // cgMask is only shown and hidden, so it is bound as a plain View without a type check.
    target.cgMask = Utils.findRequiredView(source, R.id.cg_mask, "field 'cgMask'");
    view = Utils.findRequiredView(source, R.id.bt_pen, "method 'onPen'");
    btPen = view;
    // The debouncing listener ignores further clicks after a handled one until the main thread
    // runs its next posted task, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPen();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_eraser, "method 'onErase'");
    btEraser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErase();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_undo, "method 'onUndo'");
    btUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndo();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_redo, "method 'onRedo'");
    btRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedo();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onOk'");
    btOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDoodleActivity target = this.target;
    // Throws on a second call because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgView = null;
    target.mColorGroup = null;
    target.tvIntensity = null;
    target.sbIntensity = null;
    target.ivPen = null;
    target.ivEraser = null;
    target.cgMask = null;

    // Listeners are removed before the fields are dropped, so the buttons no longer hold the
    // activity.
    btPen.setOnClickListener(null);
    btPen = null;
    btEraser.setOnClickListener(null);
    btEraser = null;
    btUndo.setOnClickListener(null);
    btUndo = null;
    btRedo.setOnClickListener(null);
    btRedo = null;
    btOk.setOnClickListener(null);
    btOk = null;
  }
}
