/*
 * Shows a bottom popup with a non-cyclic wheel of delete delays taken from Constants.DELETE_DAY,
 * and reports the chosen day count to a listener. The constructor builds the popup once.
 * getChildView binds the wheel and fills it with one label per array entry, so wheel index i
 * always means DELETE_DAY[i]. setDeleteDay and onOk convert between a day value and that shared
 * index. setDeleteDay uses mWheelView, which is set only in getChildView, so the layout must be
 * bound before it is called.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iskeen.pickerview.adapter.ArrayWheelAdapter;
import com.iskeen.wheelview.view.WheelView;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.utils.Constants;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

import java.util.List;

public class DeleteTimeMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    private final CommonPopupWindow popupWindow;
    @BindView(R.id.wheel_view) WheelView mWheelView;
    private OnDeleteTimeListener mListener;

    public DeleteTimeMenu(Activity context) {
        mContext = context;
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_delete_time)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this).create();
    }

    public void setListener(OnDeleteTimeListener listener) {
        mListener = listener;
    }

    /**
     * Selects the wheel row whose DELETE_DAY entry equals day. If no entry matches, index stays 0
     * and the first row is selected.
     */
    public void setDeleteDay(int day) {
        int index = 0;
        for (int i = 0; i < Constants.DELETE_DAY.length; i++) {
            if (Constants.DELETE_DAY[i].equals(day)) {
                index = i;
                break;
            }
        }
        mWheelView.setCurrentItem(index);
    }

    /**
     * Returns false without doing anything while the popup is already showing. Otherwise it
     * anchors the popup to the bottom of the activity's content view and returns true. It returns
     * true even if showing threw, because the exception is only printed.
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

    @Override
    public void getChildView(View view, int layoutResId) {
        ButterKnife.bind(this, view);
        // A value of 0 gets the separate off label; any other value n gets n followed by the days
        // suffix. The list keeps DELETE_DAY's order, which keeps the wheel index and the array
        // index aligned.
        List list = ArrayUtils.convert(Constants.DELETE_DAY, day -> day == 0 ?
                "关闭" : String.valueOf(day) + "天后删除");
        mWheelView.setAdapter(new ArrayWheelAdapter(list));
        // Starts on the first row; setDeleteDay can move the wheel afterwards.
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

    /**
     * Closes the popup before reporting, so the listener runs with the menu already dismissed.
     * With no listener set, the choice is dropped.
     */
    @OnClick(R.id.bt_ok)
    public void onOk() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (mListener != null) {
            // Maps the wheel's current row back to its DELETE_DAY value, for example row 2 reports
            // DELETE_DAY[2].
            mListener.onSelect(Constants.DELETE_DAY[mWheelView.getCurrentItem()]);
        }
    }

    /**
     * Receives one of the DELETE_DAY values, chosen when OK is tapped.
     */
    public interface OnDeleteTimeListener {
        void onSelect(int day);
    }
}
