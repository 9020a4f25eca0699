/*
 * Handles a tap on a tag chip in the add-tag dialog. The position indexes the activity's
 * mSelectTagList, the same list the dialog adapter shows, and onSelectTag toggles that tag, so a
 * tap removes it. Afterwards the dialog list, its layout and the tag pages behind the dialog are
 * refreshed.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.view.View;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectWithInputAdapter;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

class AddTagDialogTagClickListener implements OnItemClickListener {
    final CameraTagActivity activity;
    final TagSelectWithInputAdapter adapter;
    final View dialogView;

    AddTagDialogTagClickListener(CameraTagActivity cameraTagActivity, TagSelectWithInputAdapter tagSelectWithInputAdapter, View view) {
        this.activity = cameraTagActivity;
        this.adapter = tagSelectWithInputAdapter;
        this.dialogView = view;
    }

    @Override
    public void onItemClick(View view, int position) {
        TagEntity tagEntity = this.activity.mSelectTagList.get(position);
        this.activity.onSelectTag(tagEntity, -1);
        this.adapter.notifyDataSetChanged();
        this.dialogView.requestLayout();
        Utils.refreshAllTagView(this.activity.vpAllTags, tagEntity);
    }
}
