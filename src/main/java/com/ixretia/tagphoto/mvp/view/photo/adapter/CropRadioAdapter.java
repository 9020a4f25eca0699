/*
 * Shows a row of crop modes and tracks one selected index, drawing each mode with its selected or
 * plain icon. A tap on a row stores its position and rebinds every row, so only that row shows the
 * selected icon. It then passes the tapped CropRadio to the listener if one is set.
 */
package com.ixretia.tagphoto.mvp.view.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.photo.component.CropRadio;

import java.util.List;

public class CropRadioAdapter extends RecyclerView.Adapter<CropRadioAdapter.ViewHolder> {
    private final Context context;
    private final List<CropRadio> mList;
    /**
     * Starts at 0, so the first mode is drawn as selected before any tap.
     */
    private int mSelectIndex;

    public CropRadioAdapter(Context context, List<CropRadio> list) {
        this.context = context;
        this.mList = list;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        this.mOnModeSelectListener = listener;
    }

    private OnModeSelectListener mOnModeSelectListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_mode)
        ImageView ivMode;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.bt_cell)
        void onClick() {
            CropRadioAdapter.this.mSelectIndex = getLayoutPosition();
            // Rebinding every row is what clears the old selection. With three modes, a tap on
            // position 2 after position 0 redraws row 0 with getIcon and row 2 with getIconSelect.
            notifyDataSetChanged();
            // The listener is optional; without one, the tap only changes the highlight.
            if (mOnModeSelectListener != null) {
                mOnModeSelectListener.onSelect(mList.get(mSelectIndex));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.crop_radio_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ivMode.setImageResource(mSelectIndex == position ? mList.get(position).getIconSelect() : mList.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnModeSelectListener {
        void onSelect(CropRadio mode);
    }
}
