/*
 * Shows a bottom popup for sharing a link. show stores the share URL, the number of days and the
 * listener, builds a new CommonPopupWindow with this object as its view callback, and shows it at
 * the bottom of the activity's content view. getChildView binds the layout's views and fills in
 * the link text and an expiry line from the stored values. Each of the five buttons forwards to
 * one listener method and closes the popup only when that method returns true.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShareUrl;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xuqiqiang.uikit.utils.TextViewUtils;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

public class ShareLinkMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    /**
     * Replaced by each successful show and null until the first one.
     */
    private CommonPopupWindow popupWindow;
    private ShareUrl mShareUrl;
    private int mKeepDay;
    private OnShareListener mListener;

    public ShareLinkMenu(Activity context) {
        this.mContext = context;
    }

    /**
     * While a popup from an earlier call is still showing, this returns false and changes nothing.
     * Otherwise the arguments are stored first, because getChildView reads them when it fills the
     * layout.
     */
    public boolean show(ShareUrl shareUrl, int day, OnShareListener listener) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            mShareUrl = shareUrl;
            mKeepDay = day;
            mListener = listener;
        } else {
            return false;
        }
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_share_link)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
        // A failure to show is only printed, and true is still returned.
        try {
            popupWindow.showAtLocation(mContext.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @BindView(R.id.tv_expire)
    TextView tvExpire;
    @BindView(R.id.tv_link)
    TextView tvLink;
    @Override
    public void getChildView(View view, int layoutResId) {
        ButterKnife.bind(this, view);
        tvLink.setText(mShareUrl.getShareText());
        // The 24L makes the product long, since 30 days is 2,592,000,000 ms and would overflow an
        // int.
        String date = TimeUtils.formatDate(System.currentTimeMillis() + mKeepDay * 24L * 60 * 60 * 1000);
        String day = "" + mKeepDay;
        String allText = "有效期" + day + "天，截止日期" + date;
        // The first span colours the day count, which starts right after the three-character
        // prefix; with 7 days it covers indices 3 to 4.
        tvExpire.setText(TextViewUtils.createSpan(allText,
                new TextViewUtils.Span(3, 3 + day.length(), 0xFF00A169),
                new TextViewUtils.Span(-1 - date.length(), -1, 0xFF00A169)));
    }

    @OnClick(R.id.bt_share_way_1)
    public void onShareWay1() {
        // The listener decides whether the popup closes: it is dismissed only if onCopy returns
        // true, and with no listener the click does nothing.
        if (mListener != null && mListener.onCopy() && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.bt_share_way_2)
    public void onShareWay2() {
        if (mListener != null && mListener.onShare(SHARE_MEDIA.WEIXIN) && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.bt_share_way_3)
    public void onShareWay3() {
        if (mListener != null && mListener.onShare(SHARE_MEDIA.WEIXIN_CIRCLE) && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.bt_share_way_4)
    public void onShareWay4() {
        if (mListener != null && mListener.onShare(SHARE_MEDIA.QQ) && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.bt_share_way_5)
    public void onShareWay5() {
        if (mListener != null && mListener.onShareSystem() && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Each method returns whether the popup should be dismissed after its action.
     */
    public interface OnShareListener {
        boolean onCopy();

        boolean onShare(SHARE_MEDIA shareMedia);

        boolean onShareSystem();
    }

}
