// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): item click callback.
package com.xuqiqiang.uikit.view.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
