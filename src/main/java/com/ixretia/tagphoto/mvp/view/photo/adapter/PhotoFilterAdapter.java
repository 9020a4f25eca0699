/*
 * Lists the photo filters as thumbnails with a name and highlights the chosen one with a border.
 * Rows map directly to indices in AllFilters.FILTERS. A tap stores the row position and rebinds
 * all rows, so only the chosen one keeps its border, then hands the filter at that index to the
 * listener if one is set.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.component.filter.AllFilters;
import com.ixretia.tagphoto.mvp.view.photo.component.filter.origin.BlendFilter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xuqiqiang.uikit.utils.DisplayUtils;

public class PhotoFilterAdapter extends RecyclerView.Adapter<PhotoFilterAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts at 0, so row 0 is bordered before any tap.
     */
    private int mSelectIndex;
    private OnItemSelectListener mOnItemSelectListener;

    public PhotoFilterAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mOnItemSelectListener = listener;
    }


    @Override
    public PhotoFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoFilterAdapter.ViewHolder holder, int position) {
        // Row 0 gets the fixed label 原图; every other row gets 滤镜 plus its position, so row 3 reads
        // 滤镜3.
        holder.tvName.setText(position == 0 ? "原图" : ("滤镜" + position));
        // The 2 dp border is converted to pixels for the current density; unselected rows get
        // width 0, which removes the border.
        holder.ivImage.setBorderWidth(mSelectIndex == position ? DisplayUtils.dip2px(context, 2.0F) : 0.0F);
    }

    @Override
    public int getItemCount() {
        // There is one row fewer than FILTERS has entries. With 5 filters there are 4 rows, and
        // taps on rows 0 to 3 select FILTERS[0] to FILTERS[3].
        return AllFilters.FILTERS.length - 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_image)
        RoundedImageView ivImage;
        @BindView(R.id.tv_name)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.bt_cell)
        void onClick() {
            mSelectIndex = getLayoutPosition();
            notifyDataSetChanged();
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onSelect(AllFilters.FILTERS[mSelectIndex]);
            }
        }
    }

    public interface OnItemSelectListener {
        void onSelect(BlendFilter filter);
    }
}
