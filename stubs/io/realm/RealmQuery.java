// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): a query over one class. Fields are named as in the Java class; "a.b" follows the link (or
// every link of a list) in field a to field b, and matches if any value reached there does.
// Conditions are ANDed; or() starts an alternative.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore mStore;
    private final Class<E> mClass;
    /** Alternatives (ORed) of conditions (ANDed). */
    private final List<List<Predicate<Object>>> mGroups = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
        mGroups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> or() {
        mGroups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E object : mStore.rows(mClass)) {
            if (matches(object)) {
                result.add(object);
            }
        }
        return new RealmResults<>(result);
    }

    public E findFirst() {
        for (E object : mStore.rows(mClass)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private RealmQuery<E> add(String fieldPath, Predicate<Object> test) {
        String[] path = fieldPath.split("\\.");
        mGroups.get(mGroups.size() - 1).add(object -> {
            List<Object> values = new ArrayList<>();
            collect(object, path, 0, values);
            for (Object value : values) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private static void collect(Object object, String[] path, int index, List<Object> out) {
        if (object == null) {
            return;
        }
        Object value = RealmStore.get(object, path[index]);
        if (index == path.length - 1) {
            out.add(value);
        } else if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) {
                collect(element, path, index + 1, out);
            }
        } else {
            collect(value, path, index + 1, out);
        }
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> group : mGroups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                if (!condition.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
