/*
 * Shows a row for each SettingOption as a scene choice and keeps exactly one index marked as
 * selected. A tap on another row stores that index, redraws every row and then informs the
 * optional select listener. A tap on the row already selected does nothing. Each row shows the
 * selected or plain icon, and the check mark, according to that index.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.util.List;

public class ShortcutSceneAdapter extends BaseQuickAdapter<SettingOption, BaseViewHolder> {

    public ShortcutSceneAdapter(List<SettingOption> list) {
        super(R.layout.shortcut_scene_item, list);
        setOnItemClickListener((adapter, view, position) -> {
            // Re-tapping the current choice returns early, so the listener hears only about real
            // changes.
            if (mSelectIndex == position)
                return;
            setSelectIndex(position);
            if (mOnItemSelectListener != null)
                mOnItemSelectListener.onItemClick(view, position);
        });
    }

    /**
     * Starts at 0, so the first item shows as selected until setSelectIndex is called.
     */
    private int mSelectIndex;
    private OnItemClickListener mOnItemSelectListener;

    public void setOnItemSelectListener(OnItemClickListener listener) {
        this.mOnItemSelectListener = listener;
    }

    public void setSelectIndex(int index) {
        this.mSelectIndex = index;
        // A full redraw is used because both the old and the new selected rows change looks.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingOption item) {
        helper.setText(R.id.tv_name, item.getName());
        // Selection is judged with equals against the item at mSelectIndex, so two equal items
        // both show as selected, and an index outside the data throws here.
        boolean isSelected = item.equals(getData().get(mSelectIndex));
        helper.setImageResource(R.id.iv_image, isSelected ? item.getIconSelect()
                : item.getIcon());
        helper.setGone(R.id.iv_select, !isSelected);
    }

}
