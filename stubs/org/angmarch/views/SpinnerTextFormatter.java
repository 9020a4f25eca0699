// Stand-in for the nice-spinner library (org.angmarch.views, not served by any registry): turns an item into the text the spinner shows.
package org.angmarch.views;

import android.text.Spannable;

public interface SpinnerTextFormatter {
    Spannable format(String text);

    Spannable format(Object item);
}
