/*
 * Attaches a PayTypeMenu to its popup layout. It stores the two selector icons and the price text
 * in the target's fields, and wires the WeChat, Alipay and pay buttons to onWeixin, onAlipay and
 * onPay through ButterKnife's debouncing click listeners. unbind clears target first, so a second
 * call throws IllegalStateException. It then nulls the target's view fields and detaches all three
 * button listeners.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretia.tagphoto.R;

public class PayTypeMenu_ViewBinding implements Unbinder {
    private PayTypeMenu target;

    /**
     * The button views are kept only so unbind can remove their listeners.
     */
    private View btWeixin;
    private View btAlipay;
    private View btPay;

    public PayTypeMenu_ViewBinding(final PayTypeMenu target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or has the wrong view type; the quoted
        // text names the member in the error.
        target.ivWeixin = Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
        target.ivAlipay = Utils.findRequiredViewAsType(source, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        View view;
        // The shared local view is reassigned for each button after its listener is set.
        view = Utils.findRequiredView(source, R.id.bt_weixin, "method 'onWeixin'");
        btWeixin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeixin();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_alipay, "method 'onAlipay'");
        btAlipay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAlipay();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_pay, "method 'onPay'");
        btPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPay();
            }
        });
    }

    @Override
    public void unbind() {
        PayTypeMenu target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields keeps the menu from holding onto the popup's views after unbinding.
        target.ivWeixin = null;
        target.ivAlipay = null;
        target.tvPrice = null;

        btWeixin.setOnClickListener(null);
        btWeixin = null;
        btAlipay.setOnClickListener(null);
        btAlipay = null;
        btPay.setOnClickListener(null);
        btPay = null;
    }
}
