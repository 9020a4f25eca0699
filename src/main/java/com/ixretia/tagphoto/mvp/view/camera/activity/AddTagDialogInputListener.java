/*
 * Runs the text box inside the add-tag dialog and keeps the activity's tag lists in step with it.
 * Each keystroke refills the shared guess list from the activity's full tag list and hides the
 * guess row when nothing matches. A committed entry adds the tag to the full list when it is new,
 * saving it through RealmUtils, then selects it and refreshes the recommendations. The listener
 * holds no lists of its own; it changes the activity's mAllTagList and mSelectTagList directly,
 * and those lists also back the screen behind the dialog.
 */
package com.ixretia.tagphoto.mvp.view.camera.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.camera.adapter.CameraTagGuessAdapter;
import com.ixretia.tagphoto.mvp.view.tag.adapter.TagSelectWithInputAdapter;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.ArrayUtils;

import java.util.List;

class AddTagDialogInputListener implements TagSelectWithInputAdapter.OnInputListener {
    final CameraTagActivity activity;
    final View dialogView;
    final CameraTagGuessAdapter guessTagsAdapter;
    final List guessTagList;
    final TagSelectWithInputAdapter inputAdapter;
    final RecyclerView rvGuessTags;

    AddTagDialogInputListener(CameraTagActivity cameraTagActivity, TagSelectWithInputAdapter tagSelectWithInputAdapter, View view, List list, CameraTagGuessAdapter cameraTagGuessAdapter, RecyclerView recyclerView) {
        this.activity = cameraTagActivity;
        this.inputAdapter = tagSelectWithInputAdapter;
        this.dialogView = view;
        this.guessTagList = list;
        this.guessTagsAdapter = cameraTagGuessAdapter;
        this.rvGuessTags = recyclerView;
    }

    @Override
    public void onInput(String content) {
        // Both contains checks below depend on TagEntity equality, so typing an existing tag's
        // name reuses it instead of adding a copy.
        TagEntity tagEntity = new TagEntity(content);
        int size;
        if (!this.activity.mAllTagList.contains(tagEntity)) {
            size = this.activity.mAllTagList.size();
            CameraTagActivity cameraTagActivity = this.activity;
            // The limit only applies to tags that are new: with 20 or more tags already in the
            // list, a new tag is added only if Utils.checkVipWithEvent returns true; otherwise
            // nothing is added or selected.
            if (size >= 20) {
                if (!Utils.checkVipWithEvent(cameraTagActivity, 2)) {
                    return;
                }
            }
            // Inserting at index 0 puts the new tag first, matching the newest-first order
            // fetchTagList loads.
            this.activity.mAllTagList.add(0, tagEntity);
            RealmUtils.getOrCreateRMTag(content, null);
            this.activity.initAllTagView();
        }
        if (!this.activity.mSelectTagList.contains(tagEntity)) {
            this.activity.mSelectTagList.add(tagEntity);
            this.inputAdapter.notifyDataSetChanged();
            // The select list uses a flow layout inside the dialog, so the dialog is laid out
            // again to fit the new row height.
            this.dialogView.requestLayout();
            Utils.refreshAllTagView(this.activity.vpAllTags, tagEntity);
        }
        this.activity.fetchRecommendTags(true);
    }

    @Override
    public void onTextChanged(String content) {
        this.guessTagList.clear();
        // Empty text offers every known tag; otherwise String.contains gives a case-sensitive
        // substring match, so "ca" finds "cat" but not "Cat".
        if (TextUtils.isEmpty(content)) {
            this.guessTagList.addAll(this.activity.mAllTagList);
        } else {
            for (TagEntity tag : this.activity.mAllTagList) {
                if (tag.getName().contains(content)) {
                    this.guessTagList.add(tag);
                }
            }
        }
        this.guessTagsAdapter.notifyDataSetChanged();
        this.rvGuessTags.setVisibility(ArrayUtils.isEmpty(this.guessTagList) ? View.GONE : View.VISIBLE);
    }
}
