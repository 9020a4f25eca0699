// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): list and array helpers.
package com.xuqiqiang.uikit.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ArrayUtils {

    /** Maps one item; a Collection result is spread into the output list, any other value is added. */
    public interface Converter<T> {
        Object convert(T item);
    }

    public interface Creator<T> {
        T create(int index);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    @SafeVarargs
    public static <T> ArrayList<T> createList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> T[] createArray(int length, Class<T> type, Creator<T> creator) {
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, length);
        for (int i = 0; i < length; i++) array[i] = creator.create(i);
        return array;
    }

    @SuppressWarnings("unchecked")
    public static <T, R> List<R> convert(Collection<T> source, Converter<T> converter) {
        List<R> result = new ArrayList<>();
        if (source == null) return result;
        for (T item : source) {
            Object value = converter.convert(item);
            if (value instanceof Collection) {
                result.addAll((Collection<R>) value);
            } else {
                result.add((R) value);
            }
        }
        return result;
    }

    public static <T, R> List<R> convert(T[] source, Converter<T> converter) {
        return convert(source == null ? null : Arrays.asList(source), converter);
    }

    /** The index of the first element equal to value, or defaultIndex if there is none. */
    public static int indexOf(Object[] array, Object value, int defaultIndex) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtils.equals(array[i], value)) return i;
            }
        }
        return defaultIndex;
    }

    /** The element that sorts first by the comparator, or null for an empty list. */
    public static <T> T find(Collection<T> source, Comparator<? super T> comparator) {
        T best = null;
        boolean first = true;
        if (source != null) {
            for (T item : source) {
                if (first || comparator.compare(item, best) < 0) best = item;
                first = false;
            }
        }
        return best;
    }

    public static <T> T find(T[] source, Comparator<? super T> comparator) {
        return find(source == null ? null : Arrays.asList(source), comparator);
    }
}
