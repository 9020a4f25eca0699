// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the result of a query, a snapshot list of the live objects taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> mList;

    RealmResults(List<E> list) {
        mList = list;
    }

    @Override
    public E get(int index) {
        return mList.get(index);
    }

    @Override
    public int size() {
        return mList.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /**
     * Sorted by the first field, ties by the next; nulls come first in ascending order.
     */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> comparator = (a, b) -> {
            for (int i = 0; i < fieldNames.length; i++) {
                int c = compare(RealmStore.get(a, fieldNames[i]), RealmStore.get(b, fieldNames[i]));
                if (c != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        };
        List<E> sorted = new ArrayList<>(mList);
        sorted.sort(comparator);
        return new RealmResults<>(sorted);
    }

    /**
     * Deletes every object of the results that is still stored. Needs a write transaction.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : mList) {
            if (object.store != null) {
                object.deleteFromRealm();
                deleted = true;
            }
        }
        return deleted;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
