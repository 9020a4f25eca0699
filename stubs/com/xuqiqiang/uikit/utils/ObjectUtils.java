// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): null-safe equality.
package com.xuqiqiang.uikit.utils;

public class ObjectUtils {

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
