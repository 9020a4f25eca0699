package com.cyletec.librxutils;

import java.util.List;

/**
 * An adapter whose items RxDataListView fills: it clears and refills this list on refresh and
 * appends to it on load-more, so the adapter must show exactly these items.
 */
public interface RxDataListAdapter<T> {
    List<T> getItemList();
}
