/*
 * Lists shortcut entries plus one trailing "add" row in a RecyclerView. Real rows show the
 * shortcut's name, a deletion and lock summary, a scene icon picked by the entry's type and a
 * horizontal list of its tags. The last row is the add prompt, greyed out once four shortcuts
 * exist. Each bind stores the row position in the item view's tag, and the edit button's click
 * reads it back for the listener. Positions equal to the list size therefore mean the add row.
 */
package com.ixretia.tagphoto.mvp.view.user.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoTagLightAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ViewHolder> {

    private final Context context;
    private final List<ShortcutEntity> mList;
    private final Integer[] mSceneIcons;

    public ShortcutAdapter(Context context, List<ShortcutEntity> list) {
        this.context = context;
        this.mList = list;
        // The typed array is read once here into plain resource ids and recycled straight after,
        // so binding never touches it.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.shortcut_scene_icon_small);
        // Exactly five icons are read: indexes 0 to 4. An index the array lacks gives resource id
        // 0, the default passed to getResourceId.
        mSceneIcons = ArrayUtils.createArray(5, Integer.class,
                (index) -> typedArray.getResourceId(index, 0));
        typedArray.recycle();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private ShortcutAdapter.OnItemClickListener mOnItemClickListener;

    public ShortcutAdapter setOnItemClickListener(ShortcutAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        public TextView tvName;

        @BindView(R.id.iv_type)
        public ImageView ivType;

        @BindView(R.id.tv_info)
        public TextView tvInfo;

        @BindView(R.id.iv_enter)
        public ImageView ivEnter;

        @BindView(R.id.rv_tags)
        RecyclerView rvTags;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Spacing and layout manager are set once per holder, not per bind, so recycled rows
            // do not pile up decorations; 4 dp is converted to pixels for the current screen
            // density.
            int space = (int) DisplayUtils.dip2px(context, 4);
            rvTags.addItemDecoration(new SpaceItemDecoration(space, 0));
            rvTags.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        @OnClick(R.id.bt_edit)
        public void onClick() {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(itemView, (Integer) itemView.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shortcut_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions below the list size are real shortcuts; the single extra position from
        // getItemCount is the add row.
        if (position < mList.size()) {
            ShortcutEntity entity = mList.get(position);
            holder.tvName.setText(entity.getName());
            int textColor;
            String text;
            // For example, deleteDay 7 and locked gives "7天后自动删除 | 私密加锁". A deleteDay of 0 or less
            // shows the "not set" wording instead of a day count.
            text = (entity.getDeleteDay() > 0 ? entity.getDeleteDay() + "天后自动删除"
                    : "未设置删除") + " | " + (entity.isLock() ? "私密加锁" : "未加锁");
            textColor = 0xFF2B3232;
            holder.tvInfo.setText(text);
            // The entity's type indexes the five-entry icon array directly, so a type outside 0 to
            // 4 throws here.
            holder.ivType.setImageResource(mSceneIcons[entity.getType()]);
            // A new tag adapter is made on every bind, so a recycled row never shows another
            // shortcut's tags.
            PhotoTagLightAdapter adapter = new PhotoTagLightAdapter(context, entity.getTags());
            holder.rvTags.setAdapter(adapter);

            holder.tvName.setTextColor(textColor);
            // The arrow is reset because this holder may have shown the greyed add row before.
            holder.ivEnter.setImageResource(R.mipmap.ic_arrow_right);
        } else {
            int btIcon;
            int textColor, arrowIcon;
            // At four or more shortcuts the add row switches to disabled icons and grey text. For
            // example, 4 entries give 5 rows, and row 4 is greyed. Only the looks change; the edit
            // button still reports the tap.
            btIcon = mList.size() >= 4 ? R.mipmap.shortcut_tianjia_disable : R.mipmap.shortcut_tianjia;
            arrowIcon = mList.size() >= 4 ? R.mipmap.ic_arrow_right_disable : R.mipmap.ic_arrow_right;
            textColor = mList.size() >= 4 ? 0xFF9CA2A4 : 0xFF2B3232;
            holder.tvName.setText("点击添加");
            holder.tvName.setTextColor(textColor);
            holder.tvInfo.setText("");
            holder.ivType.setImageResource(btIcon);
            holder.ivEnter.setImageResource(arrowIcon);
            ArrayList<TagEntity> list = new ArrayList<>();
            list.add(new TagEntity("添加标签"));
            PhotoTagLightAdapter adapter = new PhotoTagLightAdapter(context, list);
            // The one placeholder tag is also marked selected, so it draws in the tag adapter's
            // selected style.
            adapter.setSelectList(list);
            holder.rvTags.setAdapter(adapter);
        }
        // Set last, after either branch, so the edit button always reports the position this
        // holder was most recently bound to.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

}
