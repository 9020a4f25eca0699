/*
 * Binds the views and click handlers of ShortcutCreateActivity on top of the bindings made by its
 * parent class. The constructor lets the parent binding run first, then looks up nine view fields
 * and attaches debouncing click listeners to four buttons, each of which calls one handler on the
 * activity. unbind reverses this, nulling the fields and listeners before calling the parent
 * unbind. Each instance may be unbound only once, because a second call finds target null and
 * throws.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity_ViewBinding;

public class ShortcutCreateActivity_ViewBinding extends PhotoTagActivity_ViewBinding {
    private ShortcutCreateActivity target;

    private View btScene;
    private View btDeleteTime;
    private View btLock;
    private View btCreateScreenShortcut;

    /**
     * Looks views up in the window's decor view, so the content view must already be set.
     */
    public ShortcutCreateActivity_ViewBinding(ShortcutCreateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShortcutCreateActivity_ViewBinding(ShortcutCreateActivity target, View source) {
        // The parent binds the inherited fields before this class adds its own.
        super(target, source);
        this.target = target;
        // Each lookup throws if the layout lacks the id or the view has another type, and the
        // description string names the member in that error.
        target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
        target.tvSelectTags = Utils.findRequiredViewAsType(source, R.id.tv_select_tags, "field 'tvSelectTags'", TextView.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        target.tvInputInfo = Utils.findRequiredViewAsType(source, R.id.tv_input_info, "field 'tvInputInfo'", TextView.class);
        target.tvDeleteTime = Utils.findRequiredViewAsType(source, R.id.tv_delete_time, "field 'tvDeleteTime'", TextView.class);
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
        target.ivCreateShortcut = Utils.findRequiredViewAsType(source, R.id.iv_create_screen_shortcut, "field 'ivCreateShortcut'", ImageView.class);
        // llCreateShortcut is declared as a plain View, so no type check is requested.
        target.llCreateShortcut = Utils.findRequiredView(source, R.id.ll_create_screen_shortcut, "field 'llCreateShortcut'");
        target.ivScene = Utils.findRequiredViewAsType(source, R.id.iv_scene, "field 'ivScene'", ImageView.class);
        btScene = Utils.findRequiredView(source, R.id.bt_scene, "method 'onScene'");
        // The debouncing listener drops rapid repeated taps, so a burst of taps runs onScene once.
        btScene.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScene();
            }
        });
        btDeleteTime = Utils.findRequiredView(source, R.id.bt_delete_time, "method 'onDeleteTime'");
        btDeleteTime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteTime();
            }
        });
        btLock = Utils.findRequiredView(source, R.id.bt_lock, "method 'onLock'");
        btLock.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLock();
            }
        });
        btCreateScreenShortcut = Utils.findRequiredView(source, R.id.bt_create_screen_shortcut, "method 'onCreateScreenShortcut'");
        btCreateScreenShortcut.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateScreenShortcut();
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local and nulling the field first makes a second unbind fail at
        // the check.
        ShortcutCreateActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvMenu = null;
        target.tvSelectTags = null;
        target.etInput = null;
        target.tvInputInfo = null;
        target.tvDeleteTime = null;
        target.ivLock = null;
        target.ivCreateShortcut = null;
        target.llCreateShortcut = null;
        target.ivScene = null;

        // Removing the listeners stops the views from calling back into the activity after
        // unbinding.
        btScene.setOnClickListener(null);
        btScene = null;
        btDeleteTime.setOnClickListener(null);
        btDeleteTime = null;
        btLock.setOnClickListener(null);
        btLock = null;
        btCreateScreenShortcut.setOnClickListener(null);
        btCreateScreenShortcut = null;

        // Parent bindings are cleared last, the reverse of the constructor order.
        super.unbind();
    }
}
