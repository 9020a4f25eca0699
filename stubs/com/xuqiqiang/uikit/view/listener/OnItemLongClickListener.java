// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): item long-click callback.
package com.xuqiqiang.uikit.view.listener;

import android.view.View;

public interface OnItemLongClickListener {
    /** Returns true if the long click was handled. */
    boolean onItemClick(View view, int position);
}
