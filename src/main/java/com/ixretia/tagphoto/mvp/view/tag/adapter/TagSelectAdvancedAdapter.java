/*
 * Shows a list of tag groups, where each entry in mList is one group. A group of exactly one tag
 * is drawn as a single chip inside a frame. A group of any other size becomes a nested horizontal
 * RecyclerView with its own TagSelectAdapter. Both kinds of row report clicks as the clicked tag
 * plus the outer group position. Both holder types are marked non-recyclable.
 */
package com.ixretia.tagphoto.mvp.view.tag.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.cyletec.librxutils.OnItemClickListener;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.view.listener.OnItemLongClickListener;

import java.util.List;

public class TagSelectAdvancedAdapter extends RecyclerView.Adapter {
    protected Context mContext;
    /**
     * Each inner list is one group, and its size picks the row type in getItemViewType.
     */
    protected List<List<TagEntity>> mList;
    private OnItemClickListener<TagEntity> mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private static final int TYPE_SET = 100;
    private static final int TYPE_NORMAL = 0;

    public TagSelectAdvancedAdapter(Context context, List<List<TagEntity>> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<TagEntity> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SET) {
            // The row view is a new RecyclerView; SetViewHolder sets its padding, background,
            // spacing and horizontal layout.
            return new SetViewHolder(new RecyclerView(mContext));
        } else {
            // A frame wraps the inflated chip so the chip can keep a fixed height and be centred
            // vertically.
            FrameLayout frame = new FrameLayout(mContext);
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.photo_tag_item_select, frame, false);
            // The chip is as wide as its content and 28dp tall.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                    WRAP_CONTENT, (int) DisplayUtils.dip2px(mContext, 28));
            params.gravity = Gravity.CENTER_VERTICAL;
            frame.addView(view, params);
            // The frame fills the row height, which is what lets the chip centre vertically inside
            // it.
            frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.
                    WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(frame);
        }
    }

    protected void onViewSelect(TextView textView, boolean select) {
        // Shows selection by fading the text to 30% opacity, and resets it to fully opaque
        // otherwise.
        textView.setAlpha(select ? 0.3f : 1f);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a group of 1 tag gets TYPE_NORMAL, while a group of 3 tags gets TYPE_SET.
        return ArrayUtils.size(mList.get(position)) == 1 ? TYPE_NORMAL : TYPE_SET;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SetViewHolder) {
            // Builds a new inner adapter on every bind, using the group list itself as its data.
            TagSelectAdapter adapter = new TagSelectAdapter(mContext, mList.get(position));
            if (mOnItemClickListener != null) {
                // Maps the inner position back to the group. Clicking the second chip of the group
                // at row 4 reports mList.get(4).get(1) with position 4.
                adapter.setOnItemClickListener((data, pos) -> mOnItemClickListener.onItemClick(mList.get(position).get(pos), position));
            }
            ((RecyclerView) holder.itemView).setAdapter(adapter);
            // Resets the row to fully opaque each time it is bound.
            holder.itemView.setAlpha(1);
        } else {
            ViewHolder viewHolder = ((ViewHolder) holder);
            // tvName comes from an optional lookup and can be null, so setting the text is skipped
            // in that case.
            if (viewHolder.tvName != null) {
                viewHolder.tvName.setText(mList.get(position).get(0).getName());
            }
            // Stores the row position on the view, and onClick reads it back to find the group.
            holder.itemView.setTag(position);
            holder.itemView.setAlpha(1);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SetViewHolder extends RecyclerView.ViewHolder {
        SetViewHolder(View view) {
            super(view);

            RecyclerView recyclerView = (RecyclerView) view;
            // Pads only the left and top edges by 4dp.
            recyclerView.setPadding((int) DisplayUtils.dip2px(mContext, 4), (int) DisplayUtils.dip2px(mContext, 4),
                    0, 0);
            recyclerView.setBackgroundResource(R.drawable.rect_black_dash);
            recyclerView.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(mContext, 4),
                    (int) DisplayUtils.dip2px(mContext, 4)));
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false));
            // The holder is marked non-recyclable, so RecyclerView does not put it back in its
            // pool for reuse.
            setIsRecyclable(false);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        public TextView tvName;

        protected ViewHolder(View view) {
            super(view);
            // Runs the generated binding, which sets tvName and wires the container click to
            // onClick.
            ButterKnife.bind(this, view);
            setIsRecyclable(false);
        }

        @OnClick(R.id.fl_container)
        void onClick() {
            if (mOnItemClickListener != null) {
                // Reads the position stored by onBindViewHolder, so the row must be bound before
                // it is clicked.
                int position = (int) itemView.getTag();
                // Single-chip rows hold exactly one tag, so the clicked tag is entry 0 of its
                // group.
                mOnItemClickListener.onItemClick(mList.get(position).get(0), position);
            }
        }
    }
}
