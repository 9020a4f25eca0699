/*
 * Shows a bottom popup with a wheel for choosing how many days a share stays valid. The popup is
 * built once in the constructor with this object as its view callback, and getChildView binds the
 * wheel and fills it from Constants.SHARE_TIME. On OK the chosen position, with a label built like
 * the wheel's text, goes to the listener. Choices from position 2 onward must first pass
 * Utils.checkVipWithEvent.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iskeen.pickerview.adapter.ArrayWheelAdapter;
import com.iskeen.wheelview.interfaces.IPickerViewData;
import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

import java.util.List;

public class ShareTimeMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    /**
     * Built once in the constructor and reused by every show call.
     */
    private final CommonPopupWindow popupWindow;
    private OnShareTimeListener mListener;

    public ShareTimeMenu(Activity context) {
        this.mContext = context;
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_delete_time)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this)
                .create();
    }

    public void setListener(OnShareTimeListener listener) {
        mListener = listener;
    }

    /**
     * mWheelView is set only when getChildView binds the layout, so that must have run first; the
     * position is not range-checked here.
     */
    public void setPosition(int position) {
        mWheelView.setCurrentItem(position);
    }

    /**
     * Returns false if the popup is already showing. If showAtLocation fails, the error is only
     * printed and true is still returned.
     */
    public boolean show() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        try {
            popupWindow.showAtLocation(mContext.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @BindView(R.id.wheel_view)
    WheelView mWheelView;
    @Override
    public void getChildView(View view, int layoutResId) {
        ButterKnife.bind(this, view);

        // Each entry of Constants.SHARE_TIME becomes one wheel item; values of 7 or more get a
        // badge image, and 0 means no image.
        final List<IPickerViewData> data = ArrayUtils.convert(Constants.SHARE_TIME, value -> new IPickerViewData() {
            @Override
            public String getPickerViewText() {
                return String.valueOf(value) + "天后失效";
            }

            @Override
            public int getRightImage() {
                return value >= 7 ? R.mipmap.img_huiyuan_badge_s : 0;
            }
        });
        mWheelView.setAdapter(new ArrayWheelAdapter(data));
        // Resets the selection to the first item whenever the layout is bound.
        mWheelView.setCurrentItem(0);
        mWheelView.setIsOptions(true);
        mWheelView.setCyclic(false);
        mWheelView.setHasDividerLine(false);
    }

    @OnClick(R.id.bt_close)
    public void onClose() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.bt_ok)
    public void onOk() {
        int position = mWheelView.getCurrentItem();
        // Positions 0 and 1 skip the check. For position 2 and above, the short-circuit runs
        // checkVipWithEvent, and if that returns false the popup stays open and the listener is
        // not called; for example, position 3 with a failed check does nothing.
        if (position < 2 || Utils.checkVipWithEvent(mContext, 1)) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (mListener != null) {
                // The label is built from the same array entry and suffix as the wheel text at
                // this position.
                mListener.onSelect(position, Constants.SHARE_TIME[position] + "天后失效");
            }
        }
    }

    public interface OnShareTimeListener {
        void onSelect(int position, String text);
    }
}
