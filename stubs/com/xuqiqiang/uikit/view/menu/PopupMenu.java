// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a bottom action menu,
// one row per item plus a cancel row.
package com.xuqiqiang.uikit.view.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretia.tagphoto.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {
    private final Context mContext;
    private final List<MenuItem> mItems = new ArrayList<>();
    private OnMenuItemClickListener mListener;

    public PopupMenu(Context context) {
        mContext = context;
    }

    public PopupMenu init(List<MenuItem> items, OnMenuItemClickListener listener) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        return this;
    }

    public void show(List<MenuItem> items, OnMenuItemClickListener listener) {
        init(items, listener).show();
    }

    /**
     * A tap on a row closes the menu and then reports the row's view and position.
     */
    public void show() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(mContext).inflate(R.layout.uikit_popup_menu, null);
        LinearLayout itemsView = root.findViewById(R.id.uikit_menu_items);
        float density = mContext.getResources().getDisplayMetrics().density;
        int rowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.uikit_menu_item_height);
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(mContext.getResources().getColor(R.color.uikit_divider));
                itemsView.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density)));
            }
            TextView row = new TextView(mContext);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setTextColor(mContext.getResources().getColor(R.color.uikit_title_text));
            row.setText(mItems.get(i).getName());
            final int position = i;
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            });
            itemsView.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        }
        root.findViewById(R.id.uikit_menu_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public static class MenuItem {
        private final String mName;

        public MenuItem(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }
}
