/*
 * Lets the user drag a tag that is not yet selected onto the RecyclerView of selected tags, with a
 * floating copy of the tag following the finger. onTagDragStart sets up the floating copy and
 * turns drag mode on. From then on, the host must route its touch events through
 * dispatchTouchEvent. That method moves the copy and highlights whichever selected-tag item it
 * overlaps. On release or cancel it appends the tag to the shared mSelectTagList and reports the
 * drop index to the GestureListener. Drag mode stays off until onTagDragStart is called again.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.utils.AnimUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;

import java.util.List;

/**
 * 标签手势帮助器，负责拖动和放置标签的手势控制
 */
public final class TagGestureHelper {

    /**
     * Must be an Activity, because onTagDragStart casts it to attach the floating view.
     */
    private final Context mContext;
    /**
     * Shared with the caller and mutated here: a successful drop appends the dragged tag to it.
     */
    private final List<TagEntity> mSelectTagList;
    private final RecyclerView mRvSelectTags;
    /**
     * Optional; with no listener a drop still updates mSelectTagList, but nobody is notified.
     */
    private GestureListener mListener;

    public interface GestureListener {
        void onJoinTagList(int index, TagEntity tag);
    }

    public TagGestureHelper(Context context, List<TagEntity> selectTagList, RecyclerView rvSelectTags) {
        mContext = context;
        mSelectTagList = selectTagList;
        mRvSelectTags = rvSelectTags;
    }

    public void setListener(GestureListener listener) {
        mListener = listener;
    }

    /**
     * Floating copy of the dragged tag, inflated lazily on the first drag and reused afterwards; a
     * drop hides it rather than removing it.
     */
    private View mMoveTagItem;
    private TagEntity mMoveTagEntity;
    /**
     * On-screen position of the source item at drag start; each move adds the finger's offset from
     * the start point to this base.
     */
    private final int[] mMoveTagLocation = new int[2];
    /**
     * A value of -1 means the finger origin is not yet captured; the first event seen in drag mode
     * fills both values.
     */
    private float mStartMoveX = -1, mStartMoveY = -1;
    /**
     * Adapter position of the selected-tag item currently under the floating copy, or -1 when it
     * is over none.
     */
    private int mJoinTagIndex = -1;

    public void onTagDragStart(View tagItemView, TagEntity tag) {
        // A drag is refused when the selected list is empty, since there would be no item to drop
        // onto. It is also refused when the list already holds the tag, so the same tag is never
        // added twice.
        if (ArrayUtils.isEmpty(mSelectTagList) || mSelectTagList.contains(tag)) {
            return;
        }
        if (mMoveTagItem == null) {
            // Inflated with no parent, then attached through ViewUtils.addTopView at wrap-content
            // width and a fixed 28dp height.
            mMoveTagItem = LayoutInflater.from(mContext).inflate(R.layout.photo_tag_item_select, null);
            int height = (int) DisplayUtils.dip2px(mContext, 28);
            ViewUtils.addTopView(((Activity) mContext), mMoveTagItem,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        }
        mMoveTagEntity = tag;
        TextView tvName = mMoveTagItem.findViewById(R.id.tv_name);
        tvName.setText(tag.getName());
        // Starts the floating copy at the source item's screen position so it appears to lift off
        // the original.
        tagItemView.getLocationOnScreen(mMoveTagLocation);
        mMoveTagItem.setTranslationX(mMoveTagLocation[0]);
        mMoveTagItem.setTranslationY(mMoveTagLocation[1]);
        mMoveTagItem.setVisibility(View.VISIBLE);
        // From here on, dispatchTouchEvent consumes events instead of returning false.
        mIsMoveTag = true;
    }

    private boolean mIsMoveTag;
    private View mLastTouchView;

    public boolean dispatchTouchEvent(MotionEvent e) {
        // Returns false outside a drag so the caller can handle the event normally.
        if (!mIsMoveTag) return false;

        // The first event after drag start becomes the origin. For example, with a base of (100,
        // 400), an origin of (50, 60) and the finger at (80, 90), the copy moves to (130, 430).
        if (mStartMoveX < 0 || mStartMoveY < 0) {
            mStartMoveX = e.getX();
            mStartMoveY = e.getY();
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float translationX = mMoveTagLocation[0] + e.getX() - mStartMoveX;
            float translationY = mMoveTagLocation[1] + e.getY() - mStartMoveY;
            mMoveTagItem.setTranslationX(translationX);
            mMoveTagItem.setTranslationY(translationY);

            int currJoinTagIndex = -1;
            Rect zone = new Rect();
            // Rectangle covering the floating copy in the same coordinates as its translation; it
            // is used for the overlap test below.
            Rect dragViewZone = new Rect((int) translationX, (int) translationY,
                    (int) (translationX + mMoveTagItem.getWidth()), (int) (translationY + mMoveTagItem.getHeight()));
            // The cast requires the selected-tags list to use a LinearLayoutManager.
            LinearLayoutManager layoutManager = ((LinearLayoutManager) mRvSelectTags.getLayoutManager());
            if (layoutManager == null) {
                // The event is still consumed so nothing underneath reacts while dragging.
                return true;
            }
            // Walks every adapter position; findViewByPosition returns null for items that are not
            // laid out, so off-screen items can never be drop targets.
            for (int i = 0; i < layoutManager.getItemCount(); i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view == null) {
                    continue;
                }
                boolean isInViewZone = Rect.intersects(ViewUtils.getViewZone(view, zone),
                        dragViewZone);
                // The first overlapping item wins and the loop stops, so at most one item is
                // highlighted.
                if (isInViewZone) {
                    Logger.d("isInViewZone:" + i);
                    currJoinTagIndex = i;
                    // Highlight work runs only when the copy enters a different item: the old item
                    // is restored to full alpha and the new one is faded.
                    if (mJoinTagIndex != i) {
                        if (mJoinTagIndex >= 0) {
                            View lastSelectedItemView = layoutManager.findViewByPosition(mJoinTagIndex);
                            if (lastSelectedItemView != null) {
                                AnimUtils.setAlpha(lastSelectedItemView, 1.0f);
                            }
                        }
                        final View selectedItemView = view;
                        // The new item goes to 0.99 alpha, then back to 1.0 on the next posted
                        // turn, and starts its AnimUtils fade to 0.5 one posted turn after that.
                        selectedItemView.setAlpha(0.99f);
                        selectedItemView.post(() -> {
                            selectedItemView.setAlpha(1.0f);
                            selectedItemView.post(() -> {
                                AnimUtils.setAlpha(selectedItemView, 0.5f);
                            });
                        });
                        mLastTouchView = selectedItemView;
                    }
                    break;
                }
            }
            // The copy left every item this move, so the previously highlighted item is restored.
            if (currJoinTagIndex < 0 && mJoinTagIndex >= 0) {
                View lastSelectedItemView = layoutManager.findViewByPosition(mJoinTagIndex);
                if (lastSelectedItemView != null) {
                    AnimUtils.setAlpha(lastSelectedItemView, 1.0f);
                }
            }
            mJoinTagIndex = currJoinTagIndex;
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_UP
                || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Resetting the origin makes the next drag capture a fresh start point.
            mIsMoveTag = false;
            mStartMoveX = -1;
            mStartMoveY = -1;
            mMoveTagItem.setVisibility(View.GONE);
            // The tag is added only when it is released over an item; releasing elsewhere leaves
            // the list unchanged.
            if (mJoinTagIndex >= 0) {
                if (mLastTouchView != null) {
                    mLastTouchView.setAlpha(1.0f);
                }
                // The tag is always appended to the end; the index given to the listener is the
                // item it was dropped on, not its position in the list.
                mSelectTagList.add(mMoveTagEntity);
                if (mListener != null) {
                    mListener.onJoinTagList(mJoinTagIndex, mMoveTagEntity);
                }
            }
            mJoinTagIndex = -1;
        }
        // Any other action, such as ACTION_DOWN, is consumed while a drag is active.
        return true;
    }
}
