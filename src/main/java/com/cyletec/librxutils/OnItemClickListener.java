/*
 * Callback interface that hands an implementer one item together with its position.
 */
package com.cyletec.librxutils;

public interface OnItemClickListener<E> {
    void onItemClick(E item, int position);
}
