/*
 * A bottom popup offers share choices for a photo. show() builds it from popup_share, and
 * getChildView binds the RadioGroup and click handlers to that view. Each click reads whether the
 * first photo-type option is checked and passes that, and for two of the icons a target platform,
 * to the listener. The popup closes only when the listener returns true.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

public class ShareMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    /**
     * Replaced on each successful show; the click handlers dismiss whichever popup is current.
     */
    private CommonPopupWindow popupWindow;
    @BindView(R.id.rg_photo_type)
    RadioGroup rgPhotoType;
    private OnShareListener mListener;

    public ShareMenu(Activity context) {
        mContext = context;
    }

    /**
     * Returns false and changes nothing while a popup is showing. Otherwise it replaces the
     * listener and popup and returns true, even if displaying then fails.
     */
    public boolean show(OnShareListener onShareListener) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        mListener = onShareListener;
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_share)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this).create();

        // Any failure to display is printed and swallowed, so the caller still gets true.
        try {
            popupWindow.showAtLocation(mContext.findViewById(android
                    .R.id.content), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // Binds rgPhotoType and the @OnClick methods to the popup's view; isOrigin needs this
        // binding before any click is handled.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.tv_share_way_1)
    public void onShareWay1() {
        // A true result means the listener handled the share, so the popup closes; false leaves it
        // open for another choice.
        if (mListener != null && mListener.onShareSenior(isOrigin()))
            if (popupWindow != null)
                popupWindow.dismiss();
    }

    @OnClick(R.id.iv_share_way_2)
    public void onShareWay2() {
        if (mListener != null && mListener.onShare(isOrigin(), SHARE_MEDIA.WEIXIN))
            if (popupWindow != null)
                popupWindow.dismiss();
    }

    @OnClick(R.id.iv_share_way_3)
    public void onShareWay3() {
        if (mListener != null && mListener.onShare(isOrigin(), SHARE_MEDIA.WEIXIN_CIRCLE))
            if (popupWindow != null)
                popupWindow.dismiss();
    }

    @OnClick(R.id.iv_share_way_4)
    public void onShareWay4() {
        if (mListener != null && mListener.onShare(isOrigin(), SHARE_MEDIA.QQ))
            if (popupWindow != null)
                popupWindow.dismiss();
    }

    @OnClick(R.id.iv_share_way_5)
    public void onShareWay5() {
        if (mListener != null && mListener.onShareSystem(isOrigin()))
            if (popupWindow != null)
                popupWindow.dismiss();
    }

    /**
     * True only when the first radio button is checked; with none checked the id is -1, so the
     * result is false.
     */
    private boolean isOrigin() {
        return rgPhotoType.getCheckedRadioButtonId() == R.id.rb_photo_type_1;
    }

    public interface OnShareListener {
        boolean onShare(boolean origin, SHARE_MEDIA share_media);

        boolean onShareSenior(boolean origin);

        boolean onShareSystem(boolean origin);
    }
}
