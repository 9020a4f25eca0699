/*
 * Dark variant of the all-tag adapter that keeps the title row but uses the plain tag item layout.
 * It shows selection by switching both the item background drawable and the text color.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;

import java.util.List;

public class PhotoAllTagDarkAdapter extends PhotoAllTagAdapter {

    public PhotoAllTagDarkAdapter(Context context, List<TagEntity> list) {
        super(context, list);
    }

    @Override
    protected int getViewHolderLayoutId() {
        return R.layout.photo_tag_item;
    }

    @Override
    protected void onViewSelect(TextView textView, boolean select) {
        // Casts the text view's parent to View, so the text must sit inside a container whose
        // background can be swapped.
        View parent = (View) textView.getParent();
        parent.setBackgroundResource(select ? R.drawable.round_grey_corner_2_f5f5f5 : R.drawable.round_white_corner_2);
        textView.setTextColor(select ? 0xff383e3f : 0xccffffff);
    }
}
