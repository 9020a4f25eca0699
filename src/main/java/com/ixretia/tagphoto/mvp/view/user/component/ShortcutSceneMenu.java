/*
 * Shows a bottom popup 167 dp high holding a five-column grid of scene options, built from three
 * parallel resource arrays (names, icons and selected icons). The constructor creates the popup.
 * getChildView binds the layout and creates mShortcutSceneAdapter, so setListener and setScene
 * work only after that point, because both forward straight to the adapter. Item selection reaches
 * the caller through the OnItemClickListener, and dismiss closes the popup.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.ixretia.tagphoto.mvp.view.user.adapter.ShortcutSceneAdapter;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;
import com.xuqiqiang.uikit.view.popup.CommonPopupWindow;

import java.util.Arrays;

public class ShortcutSceneMenu implements CommonPopupWindow.ViewInterface {
    private final Activity mContext;
    private final CommonPopupWindow popupWindow;
    @BindView(R.id.rv_list) RecyclerView rvList;
    private ShortcutSceneAdapter mShortcutSceneAdapter;

    public ShortcutSceneMenu(Activity context) {
        mContext = context;
        // The fixed height is converted from 167 dp to pixels for the current screen density.
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(R.layout.popup_shortcut_scene)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)DisplayUtils.dip2px(context, 167))
                .setBackGroundLevel(Color.BLACK, 0.5f)
                .setAnimationStyle(R.style.AnimUp)
                .setViewOnclickListener(this).create();
    }

    public void setListener(OnItemClickListener listener) {
        mShortcutSceneAdapter.setOnItemSelectListener(listener);
    }

    /**
     * Marks the scene at sceneIndex as selected in the adapter.
     */
    public void setScene(int sceneIndex) {
        mShortcutSceneAdapter.setSelectIndex(sceneIndex);
    }

    /**
     * Returns false while the popup is already showing. Otherwise it shows the popup and returns
     * true, even if showing threw, because the exception is only printed.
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
        rvList.setLayoutManager(new GridLayoutManager(mContext, 5, RecyclerView.VERTICAL, false));
        // The three arrays are combined by position, so entry i of the names pairs with entry i of
        // each icon array.
        mShortcutSceneAdapter = new ShortcutSceneAdapter(Arrays.asList(
                SettingOption.getList(mContext.getResources(), R.array.shortcut_scene,
                        R.array.shortcut_scene_icon, R.array.shortcut_scene_icon_select)));
        rvList.setAdapter(mShortcutSceneAdapter);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
